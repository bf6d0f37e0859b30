package com.welvitro.collaborator.jobs;

import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.datamodel.client.IActionItem;
import com.welvitro.collaborator.preferences.PrefsHelper;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Loads the user's action items now and then again every refresh interval, while
 * shouldReschedule() holds.
 */
public abstract class AbstractActionItemsRefreshJob<T extends IActionItem> extends RefreshJob {
    /**
     * This starts empty, never null, and is replaced as a whole by each load, so a reader always
     * sees one complete list.
     */
    private volatile List<T> actionItems = Collections.emptyList();
    /**
     * True until start(), so a job that was never started does not reschedule itself.
     */
    private volatile boolean stopped = true;

    protected AbstractActionItemsRefreshJob() {
        super("Refreshing Action Items");
    }

    /** Runs now; later runs follow every refresh interval. */
    public void start() {
        // This is set before scheduling, so the run it starts sees that the job is started.
        stopped = false;
        // cancelled, a waiting job would be reported done without a result
        if (getState() != WAITING) {
            cancel();
            schedule();
        }
    }

    public void stop() {
        // This is set before cancel(), so a run that is just finishing does not schedule another
        // one.
        stopped = true;
        cancel();
    }

    public List<T> getActionItems() {
        return actionItems;
    }

    /** Whether the job is to run again after this run. */
    public abstract boolean shouldReschedule();

    /**
     * A connectivity failure here becomes an ERROR result of the run, not an exception.
     */
    protected abstract List<T> loadActionItems() throws CollabClientServerConnectivityException;

    protected IStatus doRun(IProgressMonitor monitor) throws CollabClientServerConnectivityException {
        // A failed load keeps the previous list.
        actionItems = loadActionItems();
        return Status.OK_STATUS;
    }

    /**
     * The result is stored as the last result even when it is an error. With the default interval
     * of 5 minutes, the next run is scheduled 5 × 60000 = 300000 ms later.
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        IStatus result;
        try {
            result = doRun(monitor);
        } catch (CollabClientServerConnectivityException e) {
            result = new Status(IStatus.ERROR, "com.welvitro.collaborator.ui.ide", e.getMessage(), e);
        }
        setLastResult(result);
        // A cancel while running came with a new schedule (start, Refresh) that the interval must not replace.
        if (!stopped && !monitor.isCanceled() && shouldReschedule())
            schedule(PrefsHelper.getPrefs().getRefreshInterval() * 60000L);
        // The error is shown by the job's listeners, not reported again by the job manager.
        return result.matches(IStatus.ERROR) ? Status.OK_STATUS : result;
    }
}
