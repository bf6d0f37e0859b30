/*
 * Leaves icons unchanged and marks reverted checkouts in label text.
 */
package com.welvitro.collaborator.ui.changes;

import com.welvitro.scm.IScmLocalCheckout;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.resource.ImageDescriptor;

public class ChangedAndRevertedLabelDecorator {
    public ImageDescriptor decorateImage(ImageDescriptor input, Object element) {
        return input;
    }

    public String decorateText(String input, Object element) {
        IScmLocalCheckout checkout = Adapters.adapt(element, IScmLocalCheckout.class);
        // Elements that do not adapt to a checkout keep their text, while a reverted one turns
        // "Foo.java" into "Foo.java (reverted)".
        return checkout != null && checkout.isReverted() ? input + " (reverted)" : input;
    }
}
