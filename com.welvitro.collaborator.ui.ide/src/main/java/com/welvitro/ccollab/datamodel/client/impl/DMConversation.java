package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.IConversation;
import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.IVersion;
import com.welvitro.ccollab.datamodel.client.LineLocator;
import com.welvitro.ccollab.datamodel.client.OverallLocator;

import java.util.List;

/** Comments and defects at one line of a version, or on the whole file. */
public class DMConversation implements IConversation {
    private Integer versionId;
    private Integer line;
    private List<String> comments;
    /**
     * Filled in by DMReviewFile.link from versionId. It stays null until then, or when no version
     * matches.
     */
    transient DMVersion version;

    public Integer getVersionId() {
        return versionId;
    }

    /** The version the conversation was started in, or null. */
    public DMVersion getVersion() {
        return version;
    }

    public ILocator getOriginLocator() {
        // No line means the conversation is on the whole file.
        return line == null ? OverallLocator.INSTANCE : new LineLocator(line);
    }

    /** The server keeps one location per conversation, so every version gets the origin. */
    public ILocator getLocator(IVersion version) {
        return getOriginLocator();
    }

    public String getText() {
        // The comments are joined one per line.
        return String.join("\n", DMReviewSummary.nonNull(comments));
    }

    @Override
    public String toString() {
        return (line == null ? "File" : "Line " + line) + ": " + getText();
    }
}
