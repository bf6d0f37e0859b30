/*
 * Makes the base compare viewer, with its version bar and notice, for a content merge viewer.
 */
package com.welvitro.collaborator.ui.review.compare;

import org.eclipse.compare.contentmergeviewer.ContentMergeViewer;
import org.eclipse.ui.IReusableEditor;

public abstract class ContentMergeCompareViewer {
    public static ICompareViewer create(ContentMergeViewer viewer, ICompareModel model, IReusableEditor site) {
        return new BaseCompareViewer(viewer, model, site);
    }
}
