/*
 * Action delegate that forwards to the Add to Review command by its command id.
 */
package com.welvitro.collaborator.ui.ide.actions;

import com.welvitro.collaborator.ui.util.CommandActionDelegate;

public class AddToReviewCommandActionDelegate extends CommandActionDelegate {
	public AddToReviewCommandActionDelegate() {
		super("com.welvitro.collaborator.ui.commands.AddToReview");
	}
}
