package com.welvitro.collaborator.ui.review.compare;

public interface ICompareModelListener {
    /** The local after file started or stopped differing from its reviewed version. */
    void afterFileModifiedChanged(boolean afterFileModified);
}
