/*
 * Wraps a compare content viewer and adds a bar with two read-only version combos and a notice
 * label in the top-right slot of the viewer's parent ViewForm. The model fills the combos and gets
 * this object as the conversation context. The model then reports changes of the after file back
 * through afterFileModifiedChanged, which updates the notice.
 */
package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.OverallLocator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IReusableEditor;

/** A compare viewer with the version combos and the local file notice above it. */
public class BaseCompareViewer implements ICompareViewer, ICompareModelListener {
    private final Viewer viewer;
    private final Label notice;

    BaseCompareViewer(Viewer viewer, ICompareModel model, IReusableEditor editor) {
        this.viewer = viewer;
        // The cast needs the viewer's control to sit directly in a ViewForm; any other parent
        // throws ClassCastException.
        ViewForm pane = (ViewForm) viewer.getControl().getParent();
        Composite bar = new Composite(pane, SWT.NONE);
        bar.setLayout(new RowLayout());
        CCombo after = new CCombo(bar, SWT.BORDER | SWT.READ_ONLY), before = new CCombo(bar, SWT.BORDER | SWT.READ_ONLY);
        notice = new Label(bar, SWT.NONE);
        model.configureVersionSelect(after, before, editor, this);
        pane.setTopRight(bar);
        // The bar is a child of the ViewForm, not of the viewer's control, so it has to be
        // disposed by hand when that control goes.
        viewer.getControl().addDisposeListener(e -> bar.dispose());
        model.addCompareModelListener(this);
        // Sets the notice once from the current state; later changes arrive through the listener
        // registered just above.
        afterFileModifiedChanged(model.isAfterFileModified());
    }

    public static ICompareViewer create(Viewer viewer, ICompareModel model, IEditorSite site) {
        return new BaseCompareViewer(viewer, model, (IReusableEditor) site.getPart());
    }

    public Viewer getViewer() {
        return viewer;
    }

    /**
     * The base viewer has no finer position, so the current location is the whole file.
     */
    public ILocator getCurrentLocator() {
        return OverallLocator.INSTANCE;
    }

    public void reveal(ILocator locator) {
    }

    public void afterFileModifiedChanged(boolean afterFileModified) {
        // asyncExec lets the model call this from any thread, and the dispose check covers a
        // viewer closed before the runnable runs.
        Display.getDefault().asyncExec(() -> {
            if (!notice.isDisposed()) {
                notice.setText(afterFileModified ? "The local file differs from its version" : "");
                // Lays out the ViewForm, which is the bar's parent, so the bar resizes to fit the
                // new text.
                notice.getParent().getParent().layout(true, true);
            }
        });
    }
}
