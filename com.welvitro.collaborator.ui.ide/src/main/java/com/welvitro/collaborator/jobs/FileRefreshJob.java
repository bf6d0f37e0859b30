package com.welvitro.collaborator.jobs;

/** Refreshes the review file that a compare editor shows. */
public abstract class FileRefreshJob extends RefreshJob {
    protected FileRefreshJob(String name) {
        super(name);
    }
}
