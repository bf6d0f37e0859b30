package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.collaborator.ui.review.IConversationContext;

import org.eclipse.jface.viewers.Viewer;

/** A compare content viewer together with what the review needs of it. */
public interface ICompareViewer extends IConversationContext {
    /**
     * The wrapped viewer; its control sits inside the compare pane.
     */
    Viewer getViewer();

    /** Shows the location, if the viewer has such a place. */
    void reveal(ILocator locator);
}
