/*
 * Identifies a review editor by review id alone. Equal ids give equal inputs with the same hash,
 * so the workbench reuses an open editor for that review rather than opening a second one.
 */
package com.welvitro.collaborator.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ReviewEditorInput implements IEditorInput {
    private final int reviewId;

    public ReviewEditorInput(int reviewId) {
        this.reviewId = reviewId;
    }

    public int getReviewId() {
        return reviewId;
    }

    public boolean exists() {
        // Returning false keeps the input out of the recently opened list, and with a null
        // persistable the editor is not restored after a restart.
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getName() {
        // For example, id 42 gives "Review 42", which is also the tooltip.
        return "Review " + reviewId;
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        return getName();
    }

    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReviewEditorInput && ((ReviewEditorInput) o).reviewId == reviewId;
    }

    @Override
    public int hashCode() {
        return reviewId;
    }
}
