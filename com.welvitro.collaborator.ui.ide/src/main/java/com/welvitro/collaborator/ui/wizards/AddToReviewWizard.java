/*
 * A two-page JFace wizard that sends local changes to a review. The first page lists the user's
 * open reviews plus a "New Review" entry and a title field, and hands the chosen review id to the
 * supplied changes page when the user moves on. Finishing is allowed only on that changes page.
 * performFinish then reads the widgets on the UI thread and schedules a background job that
 * uploads every selected checkout, creating a review first when id 0 was chosen. The listener from
 * setJobListener is attached to that job.
 */
package com.welvitro.collaborator.ui.wizards;

import com.welvitro.ccollab.datamodel.client.impl.DMReviewSummary;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.jobs.AddToReviewJob;
import com.welvitro.collaborator.json.interfaces.review.response.ReviewInfo;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.team.IResourceScmLocalCheckout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AddToReviewWizard extends Wizard {
    private final IChangesSelectionPage changesPage;
    private IJobChangeListener jobListener;
    /**
     * Starts empty so the combo still fills (with only the new-review entry) and getReviewId still
     * works when loading the open reviews fails.
     */
    private List<DMReviewSummary> reviews = List.of();
    private Combo reviewCombo;
    private Text titleText;

    public AddToReviewWizard(String titlePrefix, IChangesSelectionPage changesPage) {
        this.changesPage = changesPage;
        // For example, a prefix of "Add" gives "Add to Review"; performFinish reuses this title as
        // the job name.
        setWindowTitle(titlePrefix + " to Review");
        setNeedsProgressMonitor(true);
    }

    public void setJobListener(IJobChangeListener listener) {
        this.jobListener = listener;
    }

    @Override
    public void addPages() {
        addPage(new WizardPage("review", "Choose Review", null) {
            public void createControl(Composite parent) {
                Composite composite = new Composite(parent, SWT.NONE);
                composite.setLayout(new GridLayout(2, false));
                new Label(composite, SWT.NONE).setText("Review:");
                // Entry 0 is always the new-review choice and entry k (k ≥ 1) stands for
                // reviews.get(k - 1), the mapping getReviewId relies on.
                reviewCombo = new Combo(composite, SWT.READ_ONLY);
                reviewCombo.add("New Review");
                try {
                    // Runs synchronously on the UI thread while the page is built; on any failure
                    // the message shows on the page, reviews stays empty and only the new-review
                    // entry is offered.
                    reviews = JsonAPIHandler.getOpenReviews();
                } catch (Exception e) {
                    setErrorMessage("Could not load your open reviews: " + e.getMessage());
                }
                for (DMReviewSummary review : reviews)
                    reviewCombo.add(review.getDisplayText());
                // Makes a new review the default and keeps the selection index at 0 or above in
                // this read-only combo.
                reviewCombo.select(0);
                new Label(composite, SWT.NONE).setText("New review title:");
                titleText = new Text(composite, SWT.BORDER);
                // A null suggestion becomes an empty field, since Objects.toString maps null to
                // the given default.
                titleText.setText(Objects.toString(changesPage.getSuggestedNewReviewTitle(), ""));
                titleText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                setControl(composite);
            }

            @Override
            public IWizardPage getNextPage() {
                // JFace asks for the next page before showing it, so pushing the current choice
                // here gives the changes page the review id (0 for a new review) it works for.
                changesPage.setReviewId(getReviewId());
                return changesPage;
            }
        });
        addPage(changesPage);
    }

    private int getReviewId() {
        int index = reviewCombo.getSelectionIndex();
        // Index 0 gives 0, the value performFinish reads as "create a review"; for example, index
        // 2 gives the id of reviews.get(1).
        return index > 0 ? reviews.get(index - 1).getId() : 0;
    }

    @Override
    public boolean canFinish() {
        // Finish stays disabled on the first page so the changes page always receives its review
        // id through getNextPage before the upload starts.
        return getContainer().getCurrentPage() == changesPage;
    }

    public boolean performFinish() {
        // All widget and page reads happen here on the UI thread; the job runs on a worker thread
        // where SWT widgets cannot be touched, so it uses only these captured finals.
        final IScmChangeAdapter changes = changesPage.getSelectedChanges();
        final int reviewId = getReviewId();
        final String title = titleText.getText();
        Job job = new AddToReviewJob(getWindowTitle()) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
                    for (IResourceScmLocalCheckout checkout : changes.getCheckouts()) {
                        File file = checkout.getLocalFile();
                        // A checkout counts as deleted when it is reverted or its file is gone;
                        // deleted entries send empty content and skip reading the file.
                        boolean deleted = checkout.isReverted() || !file.exists();
                        // Each entry holds the workspace path without its leading slash (for
                        // example "/proj/src/A.java" becomes "proj/src/A.java"), the absolute
                        // local path, the Base64 file bytes and the deleted flag; an unreadable
                        // file throws IOException and fails the whole job.
                        files.add(Map.of("path", checkout.getLocalResource().getFullPath().makeRelative().toString(), "localPath",
                                file.getAbsolutePath(), "content", deleted ? "" : Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())),
                                "deleted", deleted));
                    }
                    // The review is created only after every file has been read, so a local read
                    // failure never creates a review; id 0 means the user chose New Review.
                    int id = reviewId != 0 ? reviewId : JsonAPIHandler.createReview(title).getId();
                    // The client GUID from preferences goes with the files, and the returned
                    // summary supplies the display text recorded below.
                    DMReviewSummary review = JsonAPIHandler.addFiles(id, PrefsHelper.getPrefs().getClientGuid(), files);
                    // Stores the target review's id and display text on the job before it reports
                    // success.
                    reviewInfo = new ReviewInfo(id, review.getDisplayText());
                    return Status.OK_STATUS;
                } catch (Exception e) {
                    // Any failure, from reading files to the server calls, becomes an error status
                    // carrying the message and cause instead of an exception escaping the job.
                    return Status.error("Could not add the files to the review: " + e.getMessage(), e);
                }
            }
        };
        // The listener is attached before scheduling so it cannot miss the job's events.
        job.addJobChangeListener(jobListener);
        job.schedule();
        // Returning true closes the wizard at once; success or failure is known only later, from
        // the job.
        return true;
    }
}
