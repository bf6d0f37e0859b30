package com.welvitro.collaborator.jobs;

public abstract class FileRefreshJob extends RefreshJob {
    protected FileRefreshJob(String name) {
        super(name);
    }
}
