/*
 * Shows a web page in an SWT browser in place of file content. Its input must be an ICompareInput
 * whose left side is a ServerCompareVersion, and the URL of that version is loaded. The viewer has
 * no selection of its own, and refresh reloads the page.
 */
package com.welvitro.collaborator.ui.review.compare;

import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LiveUrlViewer extends Viewer {
    private final Browser browser;
    private Object input;

    public LiveUrlViewer(Composite parent) {
        browser = new Browser(parent, SWT.NONE);
    }

    public Control getControl() {
        return browser;
    }

    public Object getInput() {
        return input;
    }

    public ISelection getSelection() {
        // Always empty, so selection listeners never receive an element from this viewer.
        return StructuredSelection.EMPTY;
    }

    public void refresh() {
        browser.refresh();
    }

    public void setInput(Object input) {
        this.input = input;
        browser.setUrl(((ServerCompareVersion) ((ICompareInput) input).getLeft()).getVersion().getUrl());
    }

    public void setSelection(ISelection selection, boolean reveal) {
    }
}
