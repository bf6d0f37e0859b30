package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.OverallLocator;

import org.eclipse.compare.contentmergeviewer.ContentMergeViewer;
import org.eclipse.ui.IReusableEditor;

public abstract class ContentMergeCompareViewer implements ICompareViewer {
    public static ICompareViewer create(final ContentMergeViewer viewer, ICompareModel model, IReusableEditor site) {
        return new ContentMergeCompareViewer() {
            public org.eclipse.jface.viewers.Viewer getViewer() {
                return viewer;
            }

            public ILocator getCurrentLocator() {
                return OverallLocator.INSTANCE;
            }
        };
    }
}
