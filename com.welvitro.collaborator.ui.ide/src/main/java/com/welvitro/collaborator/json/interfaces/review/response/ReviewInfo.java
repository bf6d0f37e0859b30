/*
 * An immutable pair of a review id and its display text, held by AddToReviewJob once an upload is
 * done.
 */
package com.welvitro.collaborator.json.interfaces.review.response;

public class ReviewInfo {
    private final int reviewId;
    private final String displayText;

    public ReviewInfo(int reviewId, String displayText) {
        this.reviewId = reviewId;
        this.displayText = displayText;
    }

    public int getReviewId() {
        return reviewId;
    }

    public String getDisplayText() {
        return displayText;
    }
}
