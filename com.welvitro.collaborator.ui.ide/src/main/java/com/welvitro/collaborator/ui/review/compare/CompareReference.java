package com.welvitro.collaborator.ui.review.compare;

/** Points at a file version of a review, for opening it in the compare editor. */
public class CompareReference {
    public int reviewId;
    public int versionId;

    public CompareReference(int reviewId, int versionId) {
        this.reviewId = reviewId;
        this.versionId = versionId;
    }
}
