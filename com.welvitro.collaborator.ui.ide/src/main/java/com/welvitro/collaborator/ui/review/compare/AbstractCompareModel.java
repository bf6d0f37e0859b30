package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.datamodel.client.IClientSystemGlobals;
import com.welvitro.ccollab.datamodel.client.IReviewFile;
import com.welvitro.collaborator.jobs.FileRefreshJob;

/** What every comparison model holds: the review file, the server's globals and the refresh job. */
public abstract class AbstractCompareModel implements ICompareModel {
    private final FileRefreshJob refreshJob;
    private final IClientSystemGlobals clientSystemGlobals;
    private final IReviewFile reviewFile;

    /**
     * refreshJob may be null; getReviewFile then always returns the file passed here.
     */
    protected AbstractCompareModel(FileRefreshJob refreshJob, IClientSystemGlobals clientSystemGlobals, IReviewFile reviewFile) {
        this.refreshJob = refreshJob;
        this.clientSystemGlobals = clientSystemGlobals;
        this.reviewFile = reviewFile;
    }

    /** The review file as the refresh job loaded it last, or as the model was made. */
    public IReviewFile getReviewFile() {
        // With no refresh job, or before the job has loaded a file, the file given at construction
        // is returned.
        IReviewFile refreshed = refreshJob == null ? null : refreshJob.getReviewFile();
        return refreshed != null ? refreshed : reviewFile;
    }

    public FileRefreshJob getRefreshJob() {
        return refreshJob;
    }

    public IClientSystemGlobals getClientSystemGlobals() {
        return clientSystemGlobals;
    }
}
