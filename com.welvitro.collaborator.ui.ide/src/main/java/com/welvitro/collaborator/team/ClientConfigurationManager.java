/*
 * Treats every project file as a change. getModifiedFiles walks the project's resource tree and
 * wraps each file it reaches in an UncontrolledCheckout. getLocalCheckout wraps any single file
 * the same way without looking it up. Each checkout names this manager as its client configuration
 * and never reports a revert. The walk stops at derived and team-private resources, so nothing
 * under them is listed.
 */
package com.welvitro.collaborator.team;

import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.ScmConfigurationException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.core.RepositoryProvider;

/**
 * The SCM client configuration of workspace projects. This client supports uncontrolled files
 * only: every file of a project is a change, and projects of a team provider are treated the same.
 */
public class ClientConfigurationManager implements IResourceScmClientConfiguration {

    /** True for a project that no team provider manages (provider null). */
    public boolean isSupportedSCM(RepositoryProvider provider) throws ScmConfigurationException {
        return provider == null;
    }

    public List<IResourceScmLocalCheckout> getModifiedFiles(IProject project, IProgressMonitor monitor) throws ScmCommunicationException {
        final List<IResourceScmLocalCheckout> checkouts = new ArrayList<IResourceScmLocalCheckout>();
        try {
            project.accept(new IResourceVisitor() {
                public boolean visit(IResource resource) {
                    // Only files are collected, while folders and the project itself are still
                    // visited so that their members are reached.
                    if (resource.getType() == IResource.FILE && !resource.isDerived() && !resource.isTeamPrivateMember())
                        checkouts.add(new UncontrolledCheckout((IFile) resource));
                    // Returning false skips a derived or team-private folder's children, so a
                    // build output folder marked derived is neither listed nor entered.
                    return !resource.isDerived() && !resource.isTeamPrivateMember();
                }
            });
        } catch (CoreException e) {
            // A failed walk ends in an exception that carries the project name, not a partial
            // list.
            throw new ScmCommunicationException("Could not list the files of " + project.getName(), e);
        }
        return checkouts;
    }

    public IResourceScmLocalCheckout getLocalCheckout(IFile file, IProgressMonitor monitor) throws ScmCommunicationException {
        // No lookup is done, so any file gets a checkout, even one that does not exist.
        return new UncontrolledCheckout(file);
    }

    public String getDisplayableConfiguration() {
        return "uncontrolled files";
    }

    private class UncontrolledCheckout implements IResourceScmLocalCheckout {
        private final IFile file;

        UncontrolledCheckout(IFile file) {
            this.file = file;
        }

        public IFile getLocalResource() {
            return file;
        }

        public IResourceScmClientConfiguration getClientConfiguration() {
            return ClientConfigurationManager.this;
        }

        public File getLocalFile() {
            // getLocation is null when Eclipse cannot map the file to a local path, and null is
            // then returned instead of a File.
            return file.getLocation() == null ? null : file.getLocation().toFile();
        }

        public boolean isReverted() {
            return false;
        }
    }
}
