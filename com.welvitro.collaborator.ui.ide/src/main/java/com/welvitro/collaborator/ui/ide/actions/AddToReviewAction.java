/*
 * Base action delegate that shows the Add to Review wizard for the last selection it was given.
 * selectionChanged stores the selection. run asks the subclass for a wizard built from that
 * selection, attaches either the listener set through setAddToReviewListener or a new
 * ReviewFinishedHandler, and opens the wizard in a progress dialog. Any failure is logged and
 * shown in an error dialog instead of propagating.
 */
package com.welvitro.collaborator.ui.ide.actions;

import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.Messages;
import com.welvitro.collaborator.ui.ide.jobs.ReviewFinishedHandler;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * A helper class for showing the "Add to Review" wizard when a user selects the action from the Eclipse UI.
 */
public abstract class AddToReviewAction extends ActionDelegate implements IViewActionDelegate {
    /**
     * Null until the first selectionChanged call; whatever it holds is passed to getWizard.
     */
    protected ISelection selection;
    /**
     * Set from the action at the start of each run, before getWizard is called, so getWizard can
     * read it.
     */
    protected String actionId;
    private IJobChangeListener addToReviewListener;

    protected abstract AddToReviewWizard getWizard(ISelection selection) throws CoreException;

    public void init(IViewPart view) {
        // not needed
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        this.selection = selection;
    }

    /**
     * Optional; while it is unset, each run attaches a new ReviewFinishedHandler.
     */
    public void setAddToReviewListener(IJobChangeListener addToReviewListener) {
        this.addToReviewListener = addToReviewListener;
    }

    public void run(IAction action) {
        try {
            actionId = action.getId();
            AddToReviewWizard wizard = getWizard(selection);
            wizard.setJobListener(addToReviewListener != null ? addToReviewListener : new ReviewFinishedHandler());

            WizardDialog dlg = new ProgressWizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getShell(), wizard);
            dlg.open();
        } catch (Throwable e) {
            String eMessage = e.getLocalizedMessage();
            // An exception with a null or empty message falls back to a generic message built with
            // the exception's class name, for example java.lang.NullPointerException.
            if (eMessage == null || "".equals(eMessage)) {
                eMessage = Messages.getString("general.error.message", new String[]{e.getClass().getName()});
            }
            CollaboratorUI.log(eMessage, e);
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                    Messages.getString("general.error.title"), eMessage);
        }
    }
}
