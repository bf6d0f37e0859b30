package com.welvitro.collaborator.jobs;

import com.welvitro.collaborator.json.interfaces.review.response.ReviewInfo;

import org.eclipse.core.runtime.jobs.Job;

public abstract class AddToReviewJob extends Job {
    /**
     * Written by the job's thread and read by others, so the field is volatile.
     */
    protected volatile ReviewInfo reviewInfo;

    public AddToReviewJob(String name) {
        super(name);
    }

    /** The review the changes went to; null until the upload is done. */
    public ReviewInfo getReviewInfo() {
        return reviewInfo;
    }
}
