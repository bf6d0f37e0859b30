/*
 * Holds a review id and a file version id, and fetches from the server the system globals along
 * with the review file that contains that version. loadServerModel scans the review's files in
 * order and returns the first that has the version. It turns parse and client errors into the
 * exceptions its callers declare. createRefreshJob builds a job that repeats that load in the
 * background and, on success, asks the context views on the UI thread to reconsider the given
 * part.
 */
package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.client.CollabClientServerConnectivityException.ConnectionErrorType;
import com.welvitro.ccollab.datamodel.client.IClientSystemGlobals;
import com.welvitro.ccollab.datamodel.client.IReviewFile;
import com.welvitro.ccollab.datamodel.client.NoLicenseAvailableException;
import com.welvitro.ccollab.datamodel.client.ReviewAccessException;
import com.welvitro.ccollab.datamodel.client.impl.DMReviewFile;
import com.welvitro.ccollab.datamodel.client.impl.DMReviewSummary;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.client.exceptions.CollabClientException;
import com.welvitro.collaborator.jobs.FileRefreshJob;
import com.welvitro.collaborator.ui.views.AbstractContextView;
import com.welvitro.collections.Pair;

import java.text.ParseException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

/** A review and one of its file versions; loads them from the server. */
public abstract class AbstractCompareConfig implements ICompareConfig {
    private final int reviewId;
    private final int versionId;

    protected AbstractCompareConfig(int reviewId, int versionId) {
        this.reviewId = reviewId;
        this.versionId = versionId;
    }

    public int getReviewId() {
        return reviewId;
    }

    /** The server's globals and the review file that holds the version. */
    protected Pair<IClientSystemGlobals, IReviewFile> loadServerModel(IProgressMonitor monitor)
            throws CollabClientServerConnectivityException, ReviewAccessException, NoLicenseAvailableException {
        // Labels the monitor with the review being loaded, for example "Loading Review 42", over a
        // total of one unit.
        SubMonitor.convert(monitor, "Loading Review " + reviewId, 1);
        try {
            // Globals are fetched before the review, so if that call fails the review is never
            // requested.
            IClientSystemGlobals globals = JsonAPIHandler.getSystemGlobals();
            DMReviewSummary review = JsonAPIHandler.getReviewSummary(reviewId);
            for (DMReviewFile file : review.getFiles()) {
                // A non-null version marks the file that holds it, and if several files had the
                // id, the first in getFiles order would win.
                if (file.getVersion(versionId) != null)
                    return Pair.<IClientSystemGlobals, IReviewFile>of(globals, file);
            }
            // Reached when no file has the version, including when the review has no files at all.
            throw new ReviewAccessException("Review " + reviewId + " has no file version " + versionId);
        } catch (ParseException e) {
            // A reply that cannot be parsed becomes a connectivity error of type
            // JSON_CLIENT_SERVER, keeping only the message.
            throw new CollabClientServerConnectivityException(ConnectionErrorType.JSON_CLIENT_SERVER, e.getMessage());
        } catch (CollabClientException e) {
            // Other client failures are reported as access errors, again keeping only the message.
            throw new ReviewAccessException(e.getMessage());
        }
    }

    /** A job that loads the review file again and has the context views show it. */
    protected FileRefreshJob createRefreshJob(final IReviewFile reviewFile, final IWorkbenchPart part) {
        return new FileRefreshJob("Refreshing " + reviewFile) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // The reloaded file goes into the job's reviewFile field, while the reviewFile
                    // argument only names the job.
                    this.reviewFile = loadServerModel(monitor).getB();
                    setLastResult(Status.OK_STATUS);
                    // The views are told on the UI thread because this code runs on a job worker
                    // thread.
                    Display.getDefault().asyncExec(() -> AbstractContextView.broadcastReconsiderPart(part));
                } catch (Exception e) {
                    // A failure is recorded as a warning through setLastResult, and the job still
                    // returns OK, so callers must read the last result to learn that the refresh
                    // failed.
                    setLastResult(new Status(IStatus.WARNING, "com.welvitro.collaborator.ui.ide", e.getMessage(), e));
                }
                return Status.OK_STATUS;
            }
        };
    }
}
