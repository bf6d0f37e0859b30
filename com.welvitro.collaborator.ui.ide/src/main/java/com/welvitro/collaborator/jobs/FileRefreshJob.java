package com.welvitro.collaborator.jobs;

import com.welvitro.ccollab.datamodel.client.IReviewFile;

/** Loads a compare editor's review file again; the newest load stands for the file. */
public abstract class FileRefreshJob extends RefreshJob {
    /**
     * Replaced by each load and read from other threads, so the field is volatile.
     */
    protected volatile IReviewFile reviewFile;

    protected FileRefreshJob(String name) {
        super(name);
    }

    public IReviewFile getReviewFile() {
        return reviewFile;
    }
}
