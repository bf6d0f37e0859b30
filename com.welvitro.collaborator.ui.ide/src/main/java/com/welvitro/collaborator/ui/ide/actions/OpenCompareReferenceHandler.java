/*
 * Opens the compare editor for the CompareReference in the selection, using its reviewId and
 * versionId fields. Each getter reads the selection again, and both expect a CompareReference to
 * be selected.
 */
package com.welvitro.collaborator.ui.ide.actions;

import com.welvitro.collaborator.ui.review.compare.CompareReference;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenCompareReferenceHandler extends AbstractOpenFileHandler {

	@Override
	protected int getReview(ExecutionEvent event) throws ExecutionException {
		CompareReference ref = PlatformUIUtils.getSelection(event, CompareReference.class);
		return ref.reviewId;
	}

	@Override
	protected int getVersion(ExecutionEvent event) throws ExecutionException {
		CompareReference ref = PlatformUIUtils.getSelection(event, CompareReference.class);
		return ref.versionId;
	}
}
