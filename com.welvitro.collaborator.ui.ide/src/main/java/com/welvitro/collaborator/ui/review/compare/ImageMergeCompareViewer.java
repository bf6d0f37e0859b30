/*
 * Makes the base compare viewer, with its version bar and notice, for an image merge viewer.
 */
package com.welvitro.collaborator.ui.review.compare;

import org.eclipse.compare.internal.ImageMergeViewer;
import org.eclipse.ui.IReusableEditor;

public abstract class ImageMergeCompareViewer {
    public static ICompareViewer create(ImageMergeViewer viewer, ICompareModel model, IReusableEditor site) {
        return new BaseCompareViewer(viewer, model, site);
    }
}
