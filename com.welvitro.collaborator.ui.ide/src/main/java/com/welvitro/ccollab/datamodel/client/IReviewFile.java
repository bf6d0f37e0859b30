package com.welvitro.ccollab.datamodel.client;

import java.util.List;

/** A file of a review with its versions, newest first, and its conversations. */
public interface IReviewFile extends IConversationProvider {
    int getId();

    /**
     * DMReviewFile reports every version here.
     */
    List<? extends IVersion> getChangedVersions();

    List<? extends IVersion> getVersions();

    /**
     * DMReviewFile returns null when no version has the id.
     */
    IVersion getVersion(int versionId);

    /** The version before the newest one, or the newest one when there is no other. */
    IVersion getDefaultPrevVersion();
}
