package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.IDefectLogEntry;
import com.welvitro.ccollab.datamodel.client.IReviewSummary;

public class DMDefectLogEntry implements IDefectLogEntry {
    private int id;
    private Integer fileVersionId;
    private Integer line;
    private String text;
    transient DMReviewSummary review;

    public int getId() {
        return id;
    }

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

    @Override
    public String toString() {
        return "Defect D" + id + (line == null ? "" : " (line " + line + ")") + ": " + text;
    }
}
