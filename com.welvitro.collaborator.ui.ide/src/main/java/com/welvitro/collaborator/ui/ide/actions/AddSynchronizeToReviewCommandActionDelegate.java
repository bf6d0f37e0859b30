/*
 * Action delegate for the Add to Review command that also disables the action while the selection
 * holds an incoming change from the synchronize view. It uses the same predicate as the handler.
 */
package com.welvitro.collaborator.ui.ide.actions;

import com.google.common.collect.Iterables;
import com.welvitro.swt.SwtUtils;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;

public class AddSynchronizeToReviewCommandActionDelegate extends AddToReviewCommandActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection swtSelection) {
		// Runs after the superclass update, so the enablement set below is the last one applied.
		super.selectionChanged(action, swtSelection);

		List<ISynchronizeModelElement> selection = SwtUtils.getMultiSelection(swtSelection, ISynchronizeModelElement.class);
		action.setEnabled(!Iterables.any(selection, AddResourcesToReviewHandler.INCOMING_SYNC_PREDICATE));
	}
}
