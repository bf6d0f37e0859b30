/*
 * Declares a store's summary: object count, total bytes, and an estimate flag.
 */
package com.welvitro.ccollab.datamodel;

public interface ILargeObjectStore {
    interface IObjectSummary {
        boolean isEstimate();

        long getNumObjects();

        long getTotalBytes();
    }
}
