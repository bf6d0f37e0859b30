/*
 * Describes a comparison by its review id and builds its model for a workbench part under a
 * progress monitor; building can fail on connection, review access or license errors.
 */
package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.datamodel.client.NoLicenseAvailableException;
import com.welvitro.ccollab.datamodel.client.ReviewAccessException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPart;

public interface ICompareConfig {
    int getReviewId();

    ICompareModel createModel(IWorkbenchPart part, IProgressMonitor monitor)
            throws CollabClientServerConnectivityException, ReviewAccessException, NoLicenseAvailableException;
}
