/*
 * Review file as delivered by the server, with versions newest first, conversations and defects,
 * seen through the review-file, summary-file and client-file interfaces. After its fields are
 * filled, link must run once. It sets the changelist, parses each version's date, and gives every
 * defect the review. It also ties each conversation to the version whose id it names, or to null
 * when no version has that id. Until link runs, getChangelist returns null.
 */
package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.IClientAtomicChangelist;
import com.welvitro.ccollab.datamodel.client.IClientFile;
import com.welvitro.ccollab.datamodel.client.IReviewFile;
import com.welvitro.ccollab.datamodel.client.IReviewSummaryFile;
import com.welvitro.ccollab.datamodel.client.IVersion;

import java.text.ParseException;
import java.util.List;

/** A review file with its versions (newest first), conversations and defects. */
public class DMReviewFile implements IReviewFile, IReviewSummaryFile, IClientFile {
    private int id;
    private String path;
    private List<DMVersion> versions;
    private List<DMConversation> conversations;
    private List<DMDefectLogEntry> defects;
    private transient IClientAtomicChangelist changelist;

    void link(IClientAtomicChangelist changelist, DMReviewSummary review) throws ParseException {
        this.changelist = changelist;
        for (DMVersion version : getVersions())
            version.parseDate();
        for (DMDefectLogEntry defect : getDefects())
            defect.review = review;
        for (DMConversation conversation : getConversations())
            conversation.version = conversation.getVersionId() == null ? null : (DMVersion) getVersion(conversation.getVersionId());
    }

    public int getId() {
        return id;
    }

    public List<DMVersion> getChangedVersions() {
        // Every version is treated as a changed one.
        return getVersions();
    }

    public List<DMVersion> getVersions() {
        return DMReviewSummary.nonNull(versions);
    }

    public IVersion getVersion(int versionId) {
        for (DMVersion version : getVersions()) {
            if (version.getId() == versionId)
                return version;
        }
        return null;
    }

    public IVersion getDefaultPrevVersion() {
        List<DMVersion> all = getVersions();
        // With versions 5, 3 and 1 this gives version 3; with only version 5 it gives 5; with no
        // versions, get(0) throws.
        return all.size() > 1 ? all.get(1) : all.get(0);
    }

    public List<DMConversation> getConversations() {
        return DMReviewSummary.nonNull(conversations);
    }

    public IClientAtomicChangelist getChangelist() {
        return changelist;
    }

    public int getLatestVersionId() {
        // Index 0 is the newest version; an empty list throws here, unlike getLocalPath, which
        // returns null.
        return getVersions().get(0).getId();
    }

    public String getLocalPath() {
        return getVersions().isEmpty() ? null : getVersions().get(0).getLocalPath();
    }

    public List<DMDefectLogEntry> getDefects() {
        return DMReviewSummary.nonNull(defects);
    }

    @Override
    public String toString() {
        return path;
    }
}
