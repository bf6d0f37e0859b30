/*
 * Describes one version of a review file: its id, path, change and file types, page count, content
 * MD5, local path and URL, plus a server date string. parseDate turns that string into a Date,
 * which getDate returns from then on. The fields have no setters here, and the getters hand them
 * out unchanged apart from the local path, which becomes a File.
 */
package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.ChangeType;
import com.welvitro.ccollab.datamodel.client.FileSource;
import com.welvitro.ccollab.datamodel.client.FileType;
import com.welvitro.ccollab.datamodel.client.IVersion;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DMVersion implements IVersion {
    private int id;
    private String path;
    private String title;
    private ChangeType changeType;
    private FileType fileType;
    private FileSource fileSource;
    private int numPages;
    private String md5;
    private String date;
    private String localPath;
    private String url;
    /**
     * Transient, so serializers such as Gson skip it; it stays null until parseDate runs, and
     * getDate returns null until then.
     */
    private transient Date parsedDate;

    /** Dates come as ISO-8601 UTC, e.g. 2026-12-12T10:00:00Z. */
    void parseDate() throws ParseException {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the Z is a
        // quoted literal, so the zone is set to UTC by hand instead of being read from the text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null date becomes the text "null", which fails to parse and surfaces as a
        // ParseException.
        parsedDate = format.parse(String.valueOf(date));
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public FileType getFileType() {
        return fileType;
    }

    public FileSource getFileSource() {
        return fileSource;
    }

    public int getNumPages() {
        return numPages;
    }

    public String getContentMd5() {
        return md5;
    }

    public File getLocalFile() {
        // No local path gives null rather than a File.
        return localPath == null ? null : new File(localPath);
    }

    String getLocalPath() {
        return localPath;
    }

    public Date getDate() {
        return parsedDate;
    }

    public String getUrl() {
        return url;
    }

    /** A version stays the same when its review file is loaded again. */
    @Override
    public boolean equals(Object o) {
        return o instanceof DMVersion && ((DMVersion) o).id == id;
    }

    @Override
    public int hashCode() {
        // Uses the id, matching equals, so versions with the same id land in the same hash bucket
        // and replace each other in sets and map keys.
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
