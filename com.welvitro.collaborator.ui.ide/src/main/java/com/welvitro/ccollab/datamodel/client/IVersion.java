package com.welvitro.ccollab.datamodel.client;

import java.io.File;
import java.util.Date;

/**
 * One uploaded version of a review file: its origin, kind and content checksum.
 */
public interface IVersion {
    int getId();

    String getPath();

    String getTitle();

    ChangeType getChangeType();

    FileType getFileType();

    FileSource getFileSource();

    int getNumPages();

    String getContentMd5();

    /** The local file this version was uploaded from, or null. */
    File getLocalFile();

    Date getDate();

    /** The address of a URL version, or null. */
    String getUrl();
}
