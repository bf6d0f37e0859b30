package com.welvitro.collaborator.ui.wizards;

import com.welvitro.collaborator.scm.IScmChangeAdapter;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * The second wizard page. It gets the chosen review id each time the first page moves on.
 */
public interface IChangesSelectionPage extends IWizardPage {
    /** A title for a new review, or null. */
    String getSuggestedNewReviewTitle();

    /** The review the changes go to (its earlier files may be reverted since), 0 for a new one. */
    void setReviewId(int reviewId);

    IScmChangeAdapter getSelectedChanges();
}
