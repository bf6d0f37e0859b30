/*
 * Supplies the review id and file version to AbstractOpenFileHandler from the IReviewSummaryFile
 * selected when the command ran. Each method looks up the selection again on its own.
 */
package com.welvitro.collaborator.ui.ide.actions;

import com.welvitro.ccollab.datamodel.client.IReviewSummaryFile;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenReviewSummaryFileHandler extends AbstractOpenFileHandler
{
	@Override
	protected int getReview( ExecutionEvent event ) throws ExecutionException
	{
		IReviewSummaryFile file = PlatformUIUtils.getSelection(event, IReviewSummaryFile.class);
		// The review id is reached through the file's changelist and the review summary of its SCM
		// materials.
		return file.getChangelist().getScmMaterials().getReviewSummary().getId();
	}
	
	@Override
	protected int getVersion( ExecutionEvent event ) throws ExecutionException
	{
		IReviewSummaryFile file = PlatformUIUtils.getSelection(event, IReviewSummaryFile.class);
		return file.getLatestVersionId();
	}
}
