/*
 * Adds an Add to Review push item to Common Navigator context menus. The item sits in its own
 * "collab" separator group and is bound to the Add to Review command.
 */
package com.welvitro.collaborator.ui.ide.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class AddToReviewActionProvider extends CommonActionProvider {

	private static final String COLLAB_MENU_ID = "collab";

	@Override
	public void fillContextMenu(IMenuManager menu) {
		// With no menu there is nothing to fill.
		if (menu == null) {
			return;
		}

		menu.add(new Separator(COLLAB_MENU_ID));
		// Casts the provider's view site to ICommonViewerWorkbenchSite to reach the workbench site
		// the contribution item needs. The item id is null.
		CommandContributionItemParameter params = new CommandContributionItemParameter(
			((ICommonViewerWorkbenchSite)getActionSite().getViewSite()).getSite(),
			null,
			"com.welvitro.collaborator.ui.commands.AddToReview",
			CommandContributionItem.STYLE_PUSH
		);
		menu.appendToGroup(COLLAB_MENU_ID, new CommandContributionItem(params));
	}
}
