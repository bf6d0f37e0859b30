/*
 * Handles the open-review command: it reads the review id parameter, rejects a missing or negative
 * value, and opens that review in the event's active workbench window, falling back to the
 * workbench's active window. A Throwable returned from CollaboratorIDEUI.openReview becomes an
 * ExecutionException.
 */
package com.welvitro.collaborator.ui.ide.actions;

import com.welvitro.collaborator.ui.ide.CollaboratorIDEUI;
import com.welvitro.util.NumberUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenReviewHandler extends AbstractHandler
{
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		String reviewIdStr = event.getParameter( "com.welvitro.collaborator.ui.commands.OpenReview_ReviewId" );
		if( reviewIdStr == null )
			throw new ExecutionException("No reviewId parameter supplied to 'open review' command");
		// Text that does not parse yields the default -1, so the check below rejects both bad text
		// and negative ids, while zero is accepted.
		int reviewId = NumberUtils.parseInteger(reviewIdStr, -1 );
		if( reviewId < 0 )
			throw new ExecutionException("Invalid reviewId parameter supplied to 'open review' command: '" + reviewIdStr + "'");
		
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow( event );
		if( window == null )
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		Throwable error = CollaboratorIDEUI.openReview( window, reviewId );
		if( error != null )
		{
			throw new ExecutionException( "Error opening Review " + reviewId, error );
		}
		
		return null;
	}

}
