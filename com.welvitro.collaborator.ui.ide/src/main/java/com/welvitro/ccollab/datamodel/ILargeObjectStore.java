package com.welvitro.ccollab.datamodel;

/** Store of large objects, such as the file content cache. */
public interface ILargeObjectStore {
    interface IObjectSummary {
        boolean isEstimate();

        long getNumObjects();

        long getTotalBytes();
    }
}
