package com.welvitro.collaborator.resources;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/** Marks the workspace files under review, and has the files whose mark changed decorated again. */
public class ReviewDecorator extends LabelProvider implements ILightweightLabelDecorator {
    public void decorate(Object file, IDecoration decoration) {
        try {
            if (((IResource) file).getSessionProperty(ResourcesUtil.UNDER_REVIEW) != null)
                decoration.addOverlay(ResourceLocator.imageDescriptorFromBundle(getClass(), "icons/review.png").get());
        } catch (CoreException e) {
            // a file that is gone is not under review
        }
    }

    void changed(Object[] files) {
        fireLabelProviderChanged(new LabelProviderChangedEvent(this, files));
    }
}
