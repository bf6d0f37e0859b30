package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.OverallLocator;

import org.eclipse.compare.internal.ImageMergeViewer;
import org.eclipse.ui.IReusableEditor;

public abstract class ImageMergeCompareViewer implements ICompareViewer {
    public static ICompareViewer create(final ImageMergeViewer viewer, ICompareModel model, IReusableEditor site) {
        return new ImageMergeCompareViewer() {
            public org.eclipse.jface.viewers.Viewer getViewer() {
                return viewer;
            }

            public ILocator getCurrentLocator() {
                return OverallLocator.INSTANCE;
            }
        };
    }
}
