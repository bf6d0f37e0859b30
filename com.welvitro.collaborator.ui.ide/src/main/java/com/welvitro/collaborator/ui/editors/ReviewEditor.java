/*
 * Opens one review by id. init fetches the review summary from the server before any controls
 * exist, and createPartControl builds a header label and a table. show then fills both of them and
 * the tab title from the summary. The table lists the review's files followed by its defects, and
 * opening an entry runs one of two workbench commands with that entry as the selection. When the
 * workbench hands this editor another input, showEditorInput fetches that review and shows it in
 * place.
 */
package com.welvitro.collaborator.ui.editors;

import com.welvitro.ccollab.datamodel.client.IDefectLogEntry;
import com.welvitro.ccollab.datamodel.client.impl.DMReviewSummary;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IShowEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/** Shows a review from the server: its title, its files and its defects; opening an entry compares it. */
public class ReviewEditor extends EditorPart implements IShowEditorInput {
    private DMReviewSummary review;
    private Label header;
    private TableViewer viewer;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Site and input are set first, as EditorPart requires of init.
        setSite(site);
        setInput(input);
        try {
            // The input is cast unchecked, so only a ReviewEditorInput may be opened here. A
            // failed fetch becomes a PartInitException that carries the cause's message.
            review = JsonAPIHandler.getReviewSummary(((ReviewEditorInput) input).getReviewId());
        } catch (Exception e) {
            throw new PartInitException("Could not load " + input.getName() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void createPartControl(Composite parent) {
        parent.setLayout(new GridLayout());
        header = new Label(parent, SWT.NONE);
        viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // show writes to both header and viewer, so it must run after both are created.
        show(review);
        // Publishing the table as the selection provider lets the workbench and commands see the
        // selected file or defect.
        getSite().setSelectionProvider(viewer);
        viewer.addOpenListener(event -> {
            Object entry = ((IStructuredSelection) event.getSelection()).getFirstElement();
            // Any entry that is not a defect log entry takes the file command; a defect, for
            // example, runs com.welvitro.collaborator.ui.commands.OpenDefectLogEntry.
            String command = entry instanceof IDefectLogEntry ? "OpenDefectLogEntry" : "OpenReviewSummaryFile";
            try {
                PlatformUIUtils.executeCommand(getSite(), "com.welvitro.collaborator.ui.commands." + command,
                        Collections.<String, Object>emptyMap(), Collections.singletonList(entry));
            } catch (ExecutionException e) {
                // Failures go to a dialog and to the log, with no button to the preference pages.
                CollaboratorUI.openError(getSite().getShell(), "Could not open " + entry, e, false, true);
            }
        });
    }

    @Override
    public void showEditorInput(IEditorInput input) {
        try {
            show(JsonAPIHandler.getReviewSummary(((ReviewEditorInput) input).getReviewId()));
        } catch (Exception e) {
            // On a failed fetch the review already shown stays in place.
            CollaboratorUI.openError(getSite().getShell(), "Could not load " + input.getName(), e, false, true);
        }
    }

    private void show(DMReviewSummary review) {
        this.review = review;
        setPartName(review.getDisplayText());
        header.setText(review.getDisplayText() + " (" + review.getStatus() + ")");
        // requestLayout lets the label resize to fit its new text.
        header.requestLayout();
        // Files come first and defects last in one untyped list, so three files and two defects
        // give five rows with the defects at rows four and five.
        List<Object> entries = new ArrayList<Object>(review.getFiles());
        entries.addAll(review.getDefects());
        viewer.setInput(entries);
    }

    public DMReviewSummary getReview() {
        return review;
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * There is nothing to save, and since isDirty is always false the workbench never asks to
     * save.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
}
