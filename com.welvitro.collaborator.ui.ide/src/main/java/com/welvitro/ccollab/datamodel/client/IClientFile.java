package com.welvitro.ccollab.datamodel.client;

import java.util.List;

/** A file under review that was uploaded from a local file. */
public interface IClientFile {
    /** Absolute path of the local file the latest version was uploaded from, or null. */
    String getLocalPath();

    List<? extends IDefectLogEntry> getDefects();
}
