package com.welvitro.collaborator.jobs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/** A background job that is run again and again and keeps the result of its last run. */
public abstract class RefreshJob extends Job {
    /**
     * Null until a first run has finished. Runs and readers are on different threads.
     */
    private volatile IStatus lastResult;

    protected RefreshJob(String name) {
        super(name);
    }

    public IStatus getLastResult() {
        return lastResult;
    }

    protected void setLastResult(IStatus result) {
        this.lastResult = result;
    }
}
