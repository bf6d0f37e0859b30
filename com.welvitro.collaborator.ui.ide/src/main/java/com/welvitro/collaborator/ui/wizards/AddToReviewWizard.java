package com.welvitro.collaborator.ui.wizards;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.wizard.Wizard;

/** Adds the chosen changes to a new or an existing review. */
public class AddToReviewWizard extends Wizard {
    private final IChangesSelectionPage changesPage;
    private IJobChangeListener jobListener;

    public AddToReviewWizard(String titlePrefix, IChangesSelectionPage changesPage) {
        this.changesPage = changesPage;
        setWindowTitle(titlePrefix + " to Review");
    }

    public void setJobListener(IJobChangeListener listener) {
        this.jobListener = listener;
    }

    @Override
    public void addPages() {
        addPage(changesPage);
    }

    public boolean performFinish() {
        return true;
    }
}
