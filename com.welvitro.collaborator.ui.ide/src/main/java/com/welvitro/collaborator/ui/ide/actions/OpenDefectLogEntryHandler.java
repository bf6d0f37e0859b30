/*
 * Opens the compare editor on the file version that a selected defect log entry points to, using
 * the entry's review summary id and its file version id.
 */
package com.welvitro.collaborator.ui.ide.actions;

import com.welvitro.ccollab.datamodel.client.IDefectLogEntry;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;

public class OpenDefectLogEntryHandler extends AbstractOpenFileHandler {

	@Override
	public void setEnabled(Object evaluationContext) {
		// Enabled only for an IEvaluationContext whose selection holds a defect log entry with a
		// file version id. A null context disables the command; any other context type is logged
		// and also disables it.
		boolean enabled;
		if (evaluationContext == null){
			enabled = false;
		} else if (!(evaluationContext instanceof IEvaluationContext)){
			CollaboratorUI.log("Can not enable open defect log entry action: evaluationContext is: " + 
					evaluationContext + "(" + evaluationContext.getClass() + ")", null);
			enabled = false;
		} else {
			IDefectLogEntry entry = PlatformUIUtils.getSelection((IEvaluationContext)evaluationContext, IDefectLogEntry.class);
			enabled = entry != null && entry.getFileVersionId() != null; 
		}
		setBaseEnabled(enabled);
	}

	@Override
	protected int getReview(ExecutionEvent event) throws ExecutionException {
		IDefectLogEntry entry = PlatformUIUtils.getSelection(event, IDefectLogEntry.class);
		return entry.getReviewSummary().getId();
	}

	@Override
	protected int getVersion(ExecutionEvent event) throws ExecutionException {
		IDefectLogEntry entry = PlatformUIUtils.getSelection(event, IDefectLogEntry.class);
		// The unboxing depends on setEnabled, which disables the command whenever the entry's file
		// version id is null.
		return entry.getFileVersionId().intValue();
	}
}
