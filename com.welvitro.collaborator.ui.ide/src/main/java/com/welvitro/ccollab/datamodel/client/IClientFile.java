/*
 * Client-side file: its local path and the defects logged against it.
 */
package com.welvitro.ccollab.datamodel.client;

import java.util.List;

public interface IClientFile {
    String getLocalPath();

    List<? extends IDefectLogEntry> getDefects();
}
