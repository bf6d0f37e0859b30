/*
 * Base for views that follow the active editor. Each view joins a shared static list in init and
 * listens to its page's part events until dispose. When an editor is activated or closed, the
 * subclass is asked to reconsider which part to show. broadcastReconsiderPart lets other code make
 * the open views look at a given editor again.
 */
package com.welvitro.collaborator.ui.views;

import com.welvitro.collaborator.ui.ActivityListener;
import com.welvitro.collaborator.ui.util.PartAdapter2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/** A view that follows the active review editor. */
public abstract class AbstractContextView extends ViewPart {
    /**
     * Shared by the views of every page; a view is added in init and removed in dispose.
     */
    private static final List<AbstractContextView> OPEN = new ArrayList<AbstractContextView>();

    private final IPartListener2 editorListener = new PartAdapter2() {
        @Override
        public void partActivated(IWorkbenchPartReference partRef) {
            if (partRef instanceof IEditorReference) {
                IEditorPart editor = (IEditorPart) partRef.getPart(false);
                reconsiderPart(editor);
                // the user turned to the editor: refresh what it shows from the server
                ActivityListener activity = Adapters.adapt(editor.getEditorInput(), ActivityListener.class);
                if (activity != null)
                    activity.activity();
            }
        }

        @Override
        public void partClosed(IWorkbenchPartReference partRef) {
            // If the closed editor is still the page's active one, the view is cleared with null;
            // otherwise it turns to the editor that is now active.
            IEditorPart editor = getSite().getPage().getActiveEditor();
            if (partRef instanceof IEditorReference)
                reconsiderPart(editor == partRef.getPart(false) ? null : editor);
        }
    };

    /** Tells every open context view whose active editor it is to look at the given part again. */
    public static void broadcastReconsiderPart(IWorkbenchPart part) {
        for (AbstractContextView view : OPEN) {
            // Only views whose page has this part as its active editor are told, so views on other
            // pages keep their content.
            if (view.getSite().getPage().getActiveEditor() == part)
                view.reconsiderPart(part);
        }
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        OPEN.add(this);
        site.getPage().addPartListener(editorListener);
    }

    @Override
    public void dispose() {
        OPEN.remove(this);
        getSite().getPage().removePartListener(editorListener);
        super.dispose();
    }

    protected abstract void reconsiderPart(IWorkbenchPart part);
}
