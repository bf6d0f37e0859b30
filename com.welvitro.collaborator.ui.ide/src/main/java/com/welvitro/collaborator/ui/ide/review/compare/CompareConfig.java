package com.welvitro.collaborator.ui.ide.review.compare;

import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.datamodel.client.IClientSystemGlobals;
import com.welvitro.ccollab.datamodel.client.IReviewFile;
import com.welvitro.ccollab.datamodel.client.IVersion;
import com.welvitro.ccollab.datamodel.client.NoLicenseAvailableException;
import com.welvitro.ccollab.datamodel.client.ReviewAccessException;
import com.welvitro.collaborator.jobs.FileRefreshJob;
import com.welvitro.collaborator.resources.ResourcesUtil;
import com.welvitro.collaborator.ui.review.compare.AbstractCompareConfig;
import com.welvitro.collaborator.ui.review.compare.ICompareModel;
import com.welvitro.collections.Pair;
import com.welvitro.util.SmartBearUtils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Holds which review file versions to compare, where -1 selects the first changed version together
 * with its local workspace file.
 */
public class CompareConfig extends AbstractCompareConfig {
	public static final int LOCAL_FILE_VERSION_ID = -1;

	private final int afterVersionId;
	private final Integer beforeVersionId;

	/**
	 * Creates an instance of compare config
	 * 
	 * @param reviewId
	 *            id of the review
	 * @param afterVersionId
	 *            id of the version to compare after. if
	 *            {@link #LOCAL_FILE_VERSION_ID}, local file version will be
	 *            used if exists.
	 */
	public CompareConfig(int reviewId, int afterVersionId) {
		this(reviewId, afterVersionId, null);
	}

	/**
	 * Creates an instance of compare config
	 * 
	 * @param reviewId
	 *            id of the review
	 * @param afterVersionId
	 *            id of the version to compare after. if
	 *            {@link #LOCAL_FILE_VERSION_ID}, local file version will be used
	 *            if exists.
	 * @param beforeVersionId
	 *            id of the version to compare before. if
	 *            {@link #LOCAL_FILE_VERSION_ID}, local file version will be
	 *            used if exists.
	 */
	public CompareConfig(int reviewId, int afterVersionId, int beforeVersionId) {
		// The int is boxed so this call reaches the private constructor; passing the int directly
		// would select this constructor again.
		this(reviewId, afterVersionId, (Integer) beforeVersionId);
	}

	/**
	 * A null beforeVersionId means no before version was given; a non-null value may be an id or
	 * LOCAL_FILE_VERSION_ID.
	 */
	private CompareConfig(int reviewId, int afterVersionId, Integer beforeVersionId) {
		super(reviewId, afterVersionId);
		this.afterVersionId = afterVersionId;
		this.beforeVersionId = beforeVersionId;
	}

	@Override
	public ICompareModel createModel(IWorkbenchPart part, IProgressMonitor monitor)
			throws CollabClientServerConnectivityException, ReviewAccessException, NoLicenseAvailableException {
		Pair<IClientSystemGlobals, IReviewFile> serverModel = loadServerModel(monitor);

		IClientSystemGlobals clientSystemGlobals = serverModel.getA();
		IReviewFile reviewFile = serverModel.getB();

		FileRefreshJob refreshJob = createRefreshJob(reviewFile, part);

		// Compare
		IVersion afterVersion;
		IFile afterFile = null;
		if (afterVersionId == LOCAL_FILE_VERSION_ID) {
			// The local-file case takes the first changed version of the review file and looks for
			// its matching workspace file; if no local file exists, afterFile stays null.
			afterVersion = SmartBearUtils.getFirstObject(reviewFile.getChangedVersions());
			File localFile = afterVersion.getLocalFile();
			if (localFile != null) {
				afterFile = ResourcesUtil.findFile(localFile);
			}
		} else {
			afterVersion = reviewFile.getVersion(afterVersionId);
		}

		// Against latest or prev
		IVersion beforeVersion;
		IFile beforeFile = null;
		// Both the null check and the int comparison are needed: a null Integer is the "not given"
		// case and would throw on unboxing, while a non-null value is unboxed before being
		// compared with the constant.
		if (beforeVersionId != null && beforeVersionId == LOCAL_FILE_VERSION_ID) {
			beforeVersion = SmartBearUtils.getFirstObject(reviewFile.getChangedVersions());
			File localFile = beforeVersion.getLocalFile();
			if (localFile != null) {
				beforeFile = ResourcesUtil.findFile(localFile);
			}
		} else {
			// A null before id means only the after version was chosen, so the review file's
			// default previous version is used as the "before" side.
			if (beforeVersionId == null) {
				beforeVersion = reviewFile.getDefaultPrevVersion();
			} else {
				beforeVersion = reviewFile.getVersion(beforeVersionId.intValue());
			}
		}

		// afterFile and beforeFile are non-null only when the local-file id was used and the file
		// was found in the workspace.
		return new CompareModel(refreshJob, clientSystemGlobals, reviewFile, afterVersion, afterFile, beforeVersion,
				beforeFile);
	}

}
