package com.welvitro.collaborator.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/** A wizard dialog that shows its progress bar while pages compute. */
public class ProgressWizardDialog extends WizardDialog {
    /**
     * Behaves as WizardDialog. A progress bar appears only when the wizard asks for a progress
     * monitor.
     */
    public ProgressWizardDialog(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
    }
}
