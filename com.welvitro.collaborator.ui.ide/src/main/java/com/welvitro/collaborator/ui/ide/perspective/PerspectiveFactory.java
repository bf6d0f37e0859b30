/*
 * Builds the perspective's initial layout: a folder left of the editor area holds the
 * conversations view, and a folder below it holds the action items view. The 0.25 and 0.75 ratios
 * give each folder a quarter of the space the editor area held at that moment.
 */
package com.welvitro.collaborator.ui.ide.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class PerspectiveFactory implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout)
	{
		String editorArea = layout.getEditorArea();
		
		// Create left folder for conversations
		IFolderLayout conversationsFolder = layout.createFolder("left",
				IPageLayout.LEFT, 0.25f, editorArea);
		conversationsFolder.addView("com.welvitro.collaborator.ui.views.ConversationsView");
		
		// Create bottom folder for action items
		IFolderLayout actionItemsFolder = layout.createFolder("bottom",
				IPageLayout.BOTTOM, 0.75f, editorArea);
		actionItemsFolder.addView("com.welvitro.collaborator.ui.views.ActionItemsView");

	}

}
