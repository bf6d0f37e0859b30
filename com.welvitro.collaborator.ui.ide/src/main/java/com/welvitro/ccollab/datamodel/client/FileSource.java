package com.welvitro.ccollab.datamodel.client;

/** Where a version's content comes from. */
public enum FileSource {
    LOCAL, URL, SIMULINK
}
