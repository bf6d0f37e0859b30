/*
 * Holds one review as parsed from a server answer, with its files and defects. JsonAPIHandler
 * fills the fields from JSON and then calls link, so files and defects point back at their review
 * only after link has run.
 */
package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.IReviewSummary;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A review as the server's JSON describes it: title, files and defects. */
public class DMReviewSummary implements IReviewSummary {
    private int id;
    private String title;
    private String status;
    /**
     * Starts empty rather than null, so code that reads the list before any files are parsed sees
     * no entries.
     */
    private List<DMReviewFile> files = new ArrayList<DMReviewFile>();
    private List<DMDefectLogEntry> defects = new ArrayList<DMDefectLogEntry>();

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public List<DMReviewFile> getFiles() {
        return files;
    }

    public List<DMDefectLogEntry> getDefects() {
        return defects;
    }

    public String getDisplayText() {
        // For id 42 and title "Fix parser" the text is "Review #42: Fix parser"; a missing title
        // shows as "null".
        return "Review #" + id + ": " + title;
    }

    /** Joins the parsed parts to this review; a bad date in the answer is a ParseException. */
    public DMReviewSummary link() throws ParseException {
        // The materials are built from all files first, and each file is then given the first
        // client changelist they produce.
        DMClientScmMaterials materials = new DMClientScmMaterials(this, files);
        for (DMReviewFile file : files)
            file.link(materials.getClientAtomicChangelists().get(0), this);
        for (DMDefectLogEntry defect : defects)
            defect.review = this;
        return this;
    }

    @Override
    public String toString() {
        return getDisplayText();
    }

    static <T> List<T> nonNull(List<T> list) {
        // A null list becomes an immutable empty list, so callers can loop without a null check.
        return list == null ? Collections.<T>emptyList() : list;
    }
}
