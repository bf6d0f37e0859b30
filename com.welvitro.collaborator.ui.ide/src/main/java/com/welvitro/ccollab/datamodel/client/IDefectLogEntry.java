package com.welvitro.ccollab.datamodel.client;

/**
 * A defect logged in a review, possibly at one line of a version.
 */
public interface IDefectLogEntry {
    /** null when the defect is not tied to a file version. */
    Integer getFileVersionId();

    IReviewSummary getReviewSummary();

    /** Line in the file version, 1-based, or null for the whole file. */
    Integer getLine();

    String getText();
}
