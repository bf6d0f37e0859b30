package com.welvitro.collaborator.team;

import com.welvitro.cmdline.ScmCommunicationException;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * How the IDE asks one SCM client for a project's changed files and for single-file checkouts.
 */
public interface IResourceScmClientConfiguration {
    /** The changed files of a project; null when the SCM could not be asked. */
    List<IResourceScmLocalCheckout> getModifiedFiles(IProject project, IProgressMonitor monitor) throws ScmCommunicationException;

    /** The checkout of one file, or null when the SCM does not know it. */
    IResourceScmLocalCheckout getLocalCheckout(IFile file, IProgressMonitor monitor) throws ScmCommunicationException;

    /**
     * Short text naming this configuration, for showing to the user.
     */
    String getDisplayableConfiguration();
}
