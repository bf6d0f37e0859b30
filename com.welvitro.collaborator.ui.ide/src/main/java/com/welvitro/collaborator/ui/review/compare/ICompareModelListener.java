/*
 * Told whether the after side's local file now differs from its version.
 */
package com.welvitro.collaborator.ui.review.compare;

public interface ICompareModelListener {
    void afterFileModifiedChanged(boolean afterFileModified);
}
