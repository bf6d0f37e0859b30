package com.welvitro.collaborator.ui;

import com.welvitro.collaborator.jobs.FileRefreshJob;

/** Handed out by a compare editor: user activity there refreshes the editor's review file. */
public class ActivityListener {
    private final FileRefreshJob refreshJob;

    public ActivityListener(FileRefreshJob refreshJob) {
        this.refreshJob = refreshJob;
    }

    public void activity() {
        // Only an idle job is scheduled, so bursts of activity queue no repeat refreshes. A null
        // job makes this do nothing.
        if (refreshJob != null && refreshJob.getState() == FileRefreshJob.NONE)
            refreshJob.schedule();
    }
}
