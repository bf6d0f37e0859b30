/*
 * Job listener for an AddToReviewJob that did not end with error severity. It restarts the action
 * items refresh job and shows a warning with the status messages if the result is not OK. It then
 * runs the open-review command on the UI thread for the job's review, and a failure of that
 * command is shown in an error dialog.
 */
package com.welvitro.collaborator.ui.ide.jobs;

import com.welvitro.collaborator.jobs.AddToReviewJob;
import com.welvitro.collaborator.json.interfaces.review.response.ReviewInfo;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ReviewFinishedHandler extends JobChangeAdapter 
{

	@Override
	public void done(final IJobChangeEvent event) 
	{
		final IStatus status = event.getResult();
		if(status.getSeverity() != IStatus.ERROR)
		{
			ClientActionItemsRefreshJob.INSTANCE.start();
			// Any other kind of job reaching this point would throw ClassCastException.
			final AddToReviewJob job = (AddToReviewJob) event.getJob();
    		final ReviewInfo reviewInfo = job.getReviewInfo();
    		final int reviewId = reviewInfo.getReviewId();
    		final String reviewDisplayText = reviewInfo.getDisplayText();
    		
            final List<?> selection = Collections.singletonList(reviewId);
    		
    		if (!status.isOK())
    		{
    			// The warning holds the top message and then one line per child status; a
    			// multi-status with two children gives three lines.
    			StringBuilder message = new StringBuilder(status.getMessage());
    			IStatus[] children = null;
    			if (status.isMultiStatus())
    			{
    				children = status.getChildren(); 
    				
					if (0 < children.length)
						for (IStatus childStatus : children)
						{
							message.append("\n").append(childStatus.getMessage());
						}
    			}
    			
    			CollaboratorUI.openWarning(CollaboratorUI.getShell(), message.toString());
    		}
    		
    		Display.getDefault().syncExec(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				try
    				{
		    			// The review id is passed both as the command parameter and as the
		    			// one-element selection.
		    			PlatformUIUtils.executeCommand(PlatformUI.getWorkbench(), "com.welvitro.collaborator.ui.commands.OpenReview",
		    					Collections.singletonMap("com.welvitro.collaborator.ui.commands.OpenReview_ReviewId", reviewId),
		    					selection);
    				}
    				catch (ExecutionException ex)
    				{
    					CollaboratorUI.openError(CollaboratorUI.getShell(),
    							"Error opening " + reviewDisplayText, ex, false, true);
    				}
    			}
    		});
    		
		}
	}
}
