/*
 * Base command handler that opens a compare editor on one file version of a review. Subclasses
 * read the review id and the version id from the command's selection. A locator from the selection
 * chooses where in the file to show, with the overall locator as the default.
 */
package com.welvitro.collaborator.ui.ide.actions;

import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.OverallLocator;
import com.welvitro.collaborator.ui.ide.review.compare.CompareConfig;
import com.welvitro.collaborator.ui.ide.review.compare.ReviewFileCompareEditorInput;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class AbstractOpenFileHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchSite site = HandlerUtil.getActiveSiteChecked(event);
		final IWorkbenchPage page = site.getPage();

		ILocator locator = getLocator(event);
		// With no locator in the selection, OverallLocator.INSTANCE is used, so the editor input
		// always gets a non-null locator.
		if (locator == null)
			locator = OverallLocator.INSTANCE;

		ReviewFileCompareEditorInput editorInput = new ReviewFileCompareEditorInput(
			page, new CompareConfig(getReview(event), getVersion(event)), locator);

		// Opens on the page of the site that ran the command.
		CompareUI.openCompareEditorOnPage(editorInput, page);

		return null;
	}

	protected abstract int getReview(ExecutionEvent event) throws ExecutionException;

	protected abstract int getVersion(ExecutionEvent event) throws ExecutionException;

	/**
	 * Overridable. By default it reads an ILocator from the current selection and may yield null,
	 * which execute replaces.
	 */
	protected ILocator getLocator(ExecutionEvent event) throws ExecutionException {
		return PlatformUIUtils.getSelection(event, ILocator.class);
	}
}
