/*
 * SCM materials of a review: the review, its files and its changelists. The constructor wraps the
 * given files in one changelist that points back to these materials, so each object built this way
 * has exactly one changelist. That field is transient, so Java serialization and mappers that
 * honour the keyword skip it. Both list getters pass through DMReviewSummary.nonNull.
 */
package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.IClientScmMaterials;
import com.welvitro.ccollab.datamodel.client.IReviewSummary;

import java.util.Collections;
import java.util.List;

public class DMClientScmMaterials implements IClientScmMaterials {
    private DMReviewSummary review;
    private List<DMReviewFile> clientFiles;
    private transient List<DMClientAtomicChangelist> changelists;

    DMClientScmMaterials(DMReviewSummary review, List<DMReviewFile> files) {
        this.review = review;
        this.changelists = Collections.singletonList(new DMClientAtomicChangelist(this, files));
    }

    public List<DMReviewFile> getClientFiles() {
        return DMReviewSummary.nonNull(clientFiles);
    }

    public List<DMClientAtomicChangelist> getClientAtomicChangelists() {
        return DMReviewSummary.nonNull(changelists);
    }

    public IReviewSummary getReviewSummary() {
        return review;
    }
}
