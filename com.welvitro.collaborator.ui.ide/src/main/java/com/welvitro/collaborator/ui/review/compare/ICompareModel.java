/*
 * Holds what a compare editor needs for one review file: the title, the compare configuration, the
 * input prepared under a progress monitor, the local file and the version that new conversations
 * go to. It fills the after and before version combos for an editor, with a conversation context.
 * It also tells registered listeners whether the after side's local file was modified.
 * prepareInput can fail on workspace, connection, IO or version-access errors; BaseCompareViewer
 * registers itself as a listener.
 */
package com.welvitro.collaborator.ui.review.compare;

import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.datamodel.client.IClientSystemGlobals;
import com.welvitro.ccollab.datamodel.client.IConversation;
import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.IReviewFile;
import com.welvitro.ccollab.datamodel.client.IVersion;
import com.welvitro.collaborator.NotAllowedToAccessVersionContentException;
import com.welvitro.collaborator.jobs.FileRefreshJob;
import com.welvitro.collaborator.ui.review.IConversationContext;

import java.io.IOException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.ui.IReusableEditor;

public interface ICompareModel {
    ICompareConfig getConfig();

    String getTitle();

    void configure(CompareConfiguration compareConfiguration);

    Object prepareInput(IProgressMonitor monitor)
            throws CoreException, CollabClientServerConnectivityException, IOException, NotAllowedToAccessVersionContentException;

    IVersion getNewConversationVersion();

    IFile getLocalFile();

    void dispose();

    IClientSystemGlobals getClientSystemGlobals();

    IReviewFile getReviewFile();

    FileRefreshJob getRefreshJob();

    ILocator getLocator(IConversation conversation);

    void configureVersionSelect(CCombo afterCombo, CCombo beforeCombo, IReusableEditor editor, IConversationContext convoContext);

    boolean isAfterVersionLocalFile();

    boolean isAfterFileModified();

    void addCompareModelListener(ICompareModelListener listener);

    void removeCompareModelListener(ICompareModelListener listener);
}
