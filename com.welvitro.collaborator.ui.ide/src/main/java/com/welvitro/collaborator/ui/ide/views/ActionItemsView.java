/*
 * Shows the user's action items in a workbench view, filled by the shared
 * ClientActionItemsRefreshJob singleton. createPartControl builds the ActionItemsBlock, wires a
 * Refresh action to the job, registers a job listener and starts the job. While the job runs, the
 * listener marks the view busy. When the job ends, the listener posts to the UI thread either the
 * item list with a summary line or an error message. The job is also restarted whenever the view
 * becomes visible, through a part listener added in init, and dispose removes both listeners.
 */
package com.welvitro.collaborator.ui.ide.views;

import com.welvitro.ccollab.datamodel.client.IActionItem;
import com.welvitro.ccollab.datamodel.client.IClientActionItem;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.jobs.RefreshJob;
import com.welvitro.collaborator.ui.ActionItemsBlock;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.actions.ClientModelRefreshAction;
import com.welvitro.collaborator.ui.ide.CollaboratorIDEUI;
import com.welvitro.collaborator.ui.ide.jobs.ClientActionItemsRefreshJob;
import com.welvitro.collaborator.ui.util.PartAdapter2;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;
import com.welvitro.jface.IOpenListener2;
import com.welvitro.util.SmartBearUtils;
import com.welvitro.util.URIUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class ActionItemsView extends ViewPart {
    /**
     * Used both to find the view on a page and to recognise this view's part references in the
     * visibility listener.
     */
    public static final String ID = "com.welvitro.collaborator.ui.views.ActionItemsView";

    private ActionItemsBlock<IClientActionItem> block;
    private JobChangeAdapter refreshListener;
    private PartAdapter2 partListener;

    public ActionItemsView() {
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        // Kept in a field so dispose can remove it; it reacts only to this view's id, starting the
        // job each time the view becomes visible.
        site.getPage().addPartListener(partListener = new PartAdapter2() {
            @Override
            public void partVisible(IWorkbenchPartReference partRef) {
                if (ActionItemsView.ID.equals(partRef.getId())) {
                    ClientActionItemsRefreshJob.INSTANCE.start();
                }
            }
        });
    }

    public void createPartControl(Composite parent) {
        ActionItemsBlock<IClientActionItem> block = new ActionItemsBlock<IClientActionItem>(parent);
        block.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        hookOpenAction(block);

        // Registered both as the global Refresh handler and on the toolbar, so both trigger the
        // same singleton job.
        IAction action = new ClientModelRefreshAction(ClientActionItemsRefreshJob.INSTANCE);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), action);
        getViewSite().getActionBars().getToolBarManager().add(action);

        // Selections in the block become the site's selection, visible to other parts.
        getSite().setSelectionProvider(block.getSelectionProvider());

        this.block = block;

        final IWorkbenchSiteProgressService progressService = getSite().getService(IWorkbenchSiteProgressService.class);
        refreshListener = new JobChangeAdapter() {
            // Records whether this listener raised the busy count, so done lowers it only once for
            // each run.
            private boolean busy = false;

            public void running(IJobChangeEvent event) {
                progressService.incrementBusy();
                busy = true;
            }

            public void done(IJobChangeEvent event) {
                // The status is read on the job thread; the UI update is posted with asyncExec
                // because the block is an SWT widget.
                final IStatus result = ((RefreshJob) event.getJob()).getLastResult();
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        // Any severity other than OK, including WARNING and CANCEL, shows the
                        // error text with the status exception.
                        switch (result.getSeverity()) {
                            case IStatus.OK:
                                refresh(ClientActionItemsRefreshJob.INSTANCE.getActionItems());
                                break;
                            default:
                                // The view may have closed before the posted runnable runs, so a
                                // disposed block is left alone.
                                if (!block.isDisposed()) {
                                    block.setError("An error happened and " + CollaboratorUI.PRODUCT_NAME + " could not get your Action Items.", result.getException());
                                }
                                break;
                        }
                    }
                });
                if (busy) {
                    progressService.decrementBusy();
                    busy = false;
                }
            }
        };
        ClientActionItemsRefreshJob.INSTANCE.addJobChangeListener(this.refreshListener);
        // Also started here, so the view fills on creation and not only on the next visibility
        // change.
        ClientActionItemsRefreshJob.INSTANCE.start();
    }

    private void hookOpenAction(ActionItemsBlock<IClientActionItem> block) {
        block.addOpenListener(new IOpenListener2<IClientActionItem>() {
            @Override
            public void open(List<IClientActionItem> items) {
                // Only the first of the opened items is acted on.
                IClientActionItem item = SmartBearUtils.getFirstObject(items);
                Integer reviewId = item.getReviewId();
                // Items without a review id open a page in the browser: the item's relative URL is
                // joined to the configured server URL by URIUtils.appendUrl.
                if (null == reviewId) { // open url
                    URL url = null;
                    try {
                        url = URIUtils.appendUrl(Collaborator.getOptions().getUrl(), item.getRelativeUrl());
                        if (url != null) {
                            CollaboratorIDEUI.openInBrowser(url);
                        }
                    } catch (MalformedURLException e) {
                        CollaboratorUI.openError(CollaboratorUI.getShell(), "Error open url", e, true, true);
                    }
                } else {
                    try {
                        // Opens the review through the command framework, passing the id as the
                        // OpenReview_ReviewId parameter with no extra arguments.
                        PlatformUIUtils.executeCommand(getSite(), "com.welvitro.collaborator.ui.commands.OpenReview",
                                Collections.singletonMap("com.welvitro.collaborator.ui.commands.OpenReview_ReviewId",
                                        reviewId),
                                Collections.emptyList());
                    } catch (final ExecutionException e) {
                        CollaboratorUI.openError(getSite().getShell(), "Error opening Review '" + reviewId + "'", e, false, true);
                    }
                }
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        getSite().getPage().removePartListener(partListener);
        // Null when createPartControl never ran.
        if (refreshListener != null) {
            ClientActionItemsRefreshJob.INSTANCE.removeJobChangeListener(refreshListener);
        }
    }

    public void setFocus() {
        block.setFocus();
    }

    private void refresh(List<? extends IClientActionItem> actionItems) {
        if (!block.isDisposed()) {
            block.setActionItems(actionItems);
            setContentDescription(getSummary(actionItems));
        }
    }

    /**
     * Counts items whose type requires user action; for example, 2 such items among 5 give "2
     * Urgent out of 5 Action Items".
     */
    private static String getSummary(List<? extends IActionItem> actionItems) {
        int urgentCount = 0;
        for (IActionItem actionItem : actionItems) {
            if (JsonAPIHandler.isUserActionRequired(actionItem.getType())) {
                urgentCount++;
            }
        }
        return urgentCount + " Urgent out of " + actionItems.size() + " Action Items";
    }

    /**
     * Returns false when there is no active window or page, when the view is not open on the
     * active page, or when it is open but hidden.
     */
    public static boolean isVisible() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        ActionItemsView view = page == null ? null : (ActionItemsView) page.findView(ID);
        return view != null && page.isPartVisible(view);
    }
}
