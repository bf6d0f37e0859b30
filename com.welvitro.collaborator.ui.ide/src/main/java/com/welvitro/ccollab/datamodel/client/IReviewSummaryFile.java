package com.welvitro.ccollab.datamodel.client;

/** A file of a review, as listed in the review. */
public interface IReviewSummaryFile {
    IClientAtomicChangelist getChangelist();

    int getLatestVersionId();

    String getPath();
}
