/*
 * Defect logged in a review, with its id, file version, optional line and text. The transient
 * review field is set by DMReviewFile.link. As an adaptable, the entry answers ILocator with a
 * line locator or the whole-file locator, and null for any other type.
 */
package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.IDefectLogEntry;
import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.IReviewSummary;
import com.welvitro.ccollab.datamodel.client.LineLocator;
import com.welvitro.ccollab.datamodel.client.OverallLocator;

import org.eclipse.core.runtime.IAdaptable;

public class DMDefectLogEntry implements IDefectLogEntry, IAdaptable {
    private int id;
    private Integer fileVersionId;
    private Integer line;
    private String text;
    transient DMReviewSummary review;

    public Integer getFileVersionId() {
        return fileVersionId;
    }

    public IReviewSummary getReviewSummary() {
        return review;
    }

    public Integer getLine() {
        return line;
    }

    public String getText() {
        return text;
    }

    /** Where the defect is, so that opening it shows its line. */
    public <T> T getAdapter(Class<T> adapter) {
        return adapter == ILocator.class ? adapter.cast(line == null ? OverallLocator.INSTANCE : new LineLocator(line)) : null;
    }

    @Override
    public String toString() {
        return "Defect D" + id + (line == null ? "" : " (line " + line + ")") + ": " + text;
    }
}
