package com.welvitro.collaborator.ui.views;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/** A view that follows the active review editor. */
public abstract class AbstractContextView extends ViewPart {
    /** Tells every open context view to look at the given part again. */
    public static void broadcastReconsiderPart(IWorkbenchPart part) {
    }
}
