package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.OverallLocator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorSite;

public abstract class BaseCompareViewer implements ICompareViewer {
    public static ICompareViewer create(final Viewer viewer, ICompareModel model, IEditorSite site) {
        return new BaseCompareViewer() {
            public org.eclipse.jface.viewers.Viewer getViewer() {
                return viewer;
            }

            public ILocator getCurrentLocator() {
                return OverallLocator.INSTANCE;
            }
        };
    }
}
