/*
 * A toolbar action labelled Refresh that restarts the job it was given.
 */
package com.welvitro.collaborator.ui.actions;

import com.welvitro.collaborator.jobs.RefreshJob;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ClientModelRefreshAction extends Action {
    private final RefreshJob job;

    public ClientModelRefreshAction(RefreshJob job) {
        super("Refresh");
        this.job = job;
        setToolTipText("Refresh");
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_REDO));
    }

    @Override
    public void run() {
        // Cancelling first lets a running pass end early, and the schedule that follows then runs
        // a fresh pass.
        job.cancel();
        job.schedule();
    }
}
