/*
 * SCM materials of a review: its files, its atomic changelists, and the review summary.
 */
package com.welvitro.ccollab.datamodel.client;

import java.util.List;

public interface IClientScmMaterials {
    List<? extends IClientFile> getClientFiles();

    List<? extends IClientAtomicChangelist> getClientAtomicChangelists();

    IReviewSummary getReviewSummary();
}
