/*
 * File of a review summary: its changelist and its newest version's id.
 */
package com.welvitro.ccollab.datamodel.client;

public interface IReviewSummaryFile {
    IClientAtomicChangelist getChangelist();

    int getLatestVersionId();
}
