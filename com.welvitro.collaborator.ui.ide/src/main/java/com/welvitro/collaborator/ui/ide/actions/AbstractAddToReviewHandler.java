/*
 * Base command handler that opens the Add to Review wizard. A subclass supplies the
 * changes-selection page. execute builds the wizard with the title prefix, attaches a new
 * ReviewFinishedHandler as its job listener, and shows it in a progress wizard dialog on the
 * active shell.
 */
package com.welvitro.collaborator.ui.ide.actions;

import com.welvitro.collaborator.ui.ide.jobs.ReviewFinishedHandler;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class AbstractAddToReviewHandler extends AbstractHandler {
	private final String titlePrefix;

	public AbstractAddToReviewHandler(String titlePrefix) {
		this.titlePrefix = titlePrefix;
	}

	/**
	 * Called first in execute, before the shell is looked up. An ExecutionException here ends the
	 * command without opening anything.
	 */
	protected abstract IChangesSelectionPage getChangesSelectionPage(ExecutionEvent event) throws ExecutionException;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IChangesSelectionPage changesPage = getChangesSelectionPage(event);

		Shell shell = HandlerUtil.getActiveShellChecked(event);

		try {
			AddToReviewWizard wizard = new AddToReviewWizard(titlePrefix, changesPage);
			wizard.setJobListener(new ReviewFinishedHandler());
			WizardDialog dlg = new ProgressWizardDialog(shell, wizard);

			dlg.open();
			return null;
		}
		catch (Throwable e) {
			// Every Throwable, errors included, is rethrown as an ExecutionException so the
			// command framework reports it.
			throw new ExecutionException("Error in Add To Review wizard", e);
		}
	}
}
