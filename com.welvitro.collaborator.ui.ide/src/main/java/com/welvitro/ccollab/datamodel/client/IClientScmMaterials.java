package com.welvitro.ccollab.datamodel.client;

import java.util.List;

/** The files of one review, as uploaded from a client. */
public interface IClientScmMaterials {
    List<? extends IClientFile> getClientFiles();

    List<? extends IClientAtomicChangelist> getClientAtomicChangelists();

    IReviewSummary getReviewSummary();
}
