package com.welvitro.collaborator.ui.changes;

import org.eclipse.jface.resource.ImageDescriptor;

/** Marks reverted files in the tree of changes. */
public class ChangedAndRevertedLabelDecorator {
    public ImageDescriptor decorateImage(ImageDescriptor input, Object element) {
        return input;
    }

    public String decorateText(String input, Object element) {
        return input;
    }
}
