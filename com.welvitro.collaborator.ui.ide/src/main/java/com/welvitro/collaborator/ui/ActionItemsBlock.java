package com.welvitro.collaborator.ui;

import com.welvitro.ccollab.datamodel.client.IActionItem;
import com.welvitro.jface.IOpenListener2;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/** The list of the user's action items, or an error line. */
public class ActionItemsBlock<T extends IActionItem> extends Composite {
    private final TableViewer viewer;

    public ActionItemsBlock(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        viewer = new TableViewer(this);
    }

    public void addOpenListener(IOpenListener2<T> listener) {
    }

    public ISelectionProvider getSelectionProvider() {
        return viewer;
    }

    public void setActionItems(List<? extends T> actionItems) {
    }

    public void setError(String message, Throwable error) {
    }
}
