package com.welvitro.collaborator.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;

/** The page of the Add to Review wizard where the user picks the changes. */
public interface IChangesSelectionPage extends IWizardPage {
    /** A title for a new review, or null. */
    String getSuggestedNewReviewTitle();
}
