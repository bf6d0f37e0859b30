/*
 * A composite that shows a wrapping error label above a table of action items. The label takes
 * space only while a message is set, and handing in new items clears it. Open events on the table
 * go to listeners as the full selected list.
 */
package com.welvitro.collaborator.ui;

import com.welvitro.ccollab.datamodel.client.IActionItem;
import com.welvitro.jface.IOpenListener2;

import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** The list of the user's action items, or an error line. */
public class ActionItemsBlock<T extends IActionItem> extends Composite {
    private final TableViewer viewer;
    private final Label error;

    public ActionItemsBlock(Composite parent) {
        super(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(this);
        error = new Label(this, SWT.WRAP);
        error.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        viewer = new TableViewer(this);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Starts with the error line empty, hidden and excluded from layout.
        setError(null, null);
    }

    @SuppressWarnings("unchecked")
    public void addOpenListener(IOpenListener2<T> listener) {
        // toList yields a raw list, hence the unchecked suppression, and its elements are taken to
        // be T because only T items are set as input.
        viewer.addOpenListener(event -> listener.open(((IStructuredSelection) event.getSelection()).toList()));
    }

    public ISelectionProvider getSelectionProvider() {
        return viewer;
    }

    public void setActionItems(List<? extends T> actionItems) {
        setError(null, null);
        viewer.setInput(actionItems);
    }

    public void setError(String message, Throwable t) {
        // For example, message "Could not load" with an exception whose message is "timed out"
        // gives "Could not load timed out", and a null message clears the text.
        error.setText(message == null ? "" : t == null ? message : message + " " + t.getMessage());
        error.setVisible(message != null);
        ((GridData) error.getLayoutData()).exclude = message == null;
        layout();
    }
}
