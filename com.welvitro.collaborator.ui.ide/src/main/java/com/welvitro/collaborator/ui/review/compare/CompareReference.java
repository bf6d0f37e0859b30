/*
 * Names one version to compare by its review id and version id.
 */
package com.welvitro.collaborator.ui.review.compare;

public class CompareReference {
    public int reviewId;
    public int versionId;

    public CompareReference(int reviewId, int versionId) {
        this.reviewId = reviewId;
        this.versionId = versionId;
    }
}
