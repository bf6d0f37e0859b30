/*
 * Lets the user pick SCM-changed files from Eclipse workspace projects by filling in the hooks of
 * AbstractFileChangesSelectionPage. Modified files per project come from clientConfig. Reverted
 * files are found by comparing current checkouts against previously modified files and mapping the
 * results back onto workspace resources. Label, sorter and content providers shape the selection
 * tree. The chosen files and checkouts are then wrapped in a ScmChangeAdapter that shares the same
 * clientConfig.
 */
package com.welvitro.collaborator.ui.ide.wizards;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.welvitro.beans.ScmOptions;
import com.welvitro.ccollab.client.commands.CommandAddChanges;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.resources.ResourcesUtil;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.team.IResourceScmClientConfiguration;
import com.welvitro.collaborator.team.IResourceScmLocalCheckout;
import com.welvitro.collaborator.team.ResourceScmLocalCheckoutWrapper;
import com.welvitro.collaborator.team.scm.ScmChangeAdapter;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.changes.ChangedAndRevertedLabelDecorator;
import com.welvitro.collaborator.ui.ide.changes.ResourceContentProvider;
import com.welvitro.collaborator.ui.wizards.AbstractFileChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.progress.IteratorWithProgress;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.impl.common.ScmRevertedLocalCheckout;
import com.welvitro.util.SmartBearUtils;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceSorter;

public class WorkspaceChangesSelectionPage extends
        AbstractFileChangesSelectionPage<IResource, IContainer, IFile> implements IChangesSelectionPage, IAdapterFactory {
    /**
     * Used by the modified-file lookup, the reverted-file lookup and adapter creation, so all
     * three work against one SCM client setup.
     */
    private final IResourceScmClientConfiguration clientConfig;

    /**
     * Expects selections already limited to open projects, then splits them three ways: the
     * projects that contain them, the selected containers and the selected files.
     */
    private WorkspaceChangesSelectionPage(IResourceScmClientConfiguration clientConfig, Iterable<IResource> initialSelectionsInOpenProjects) {
        super(ResourcesUtil.getContainingProjects(initialSelectionsInOpenProjects),
                ResourcesUtil.filterContainers(initialSelectionsInOpenProjects),
                ResourcesUtil.filterFiles(initialSelectionsInOpenProjects),
                IFile.class);
        this.clientConfig = clientConfig;
    }

    public WorkspaceChangesSelectionPage(IResourceScmClientConfiguration clientConfig, List<IResource> initialSelections) {
        // Drops selections outside open projects before the private constructor splits them; the
        // raw cast only adapts the returned collection type.
        this(clientConfig, (Iterable) ResourcesUtil.filterInOpenProject(initialSelections));
    }


    @Override
    public String getSuggestedNewReviewTitle() {
        // Files and folders are counted together, so a title is suggested only when exactly one
        // resource was selected. For example, a single folder "src" gives "src", while no
        // selection or two files gives null.
        List<IResource> initialSelections = Lists.newArrayList(Iterables.concat(getInitialSelectionFiles(), getInitialSelectionFolders()));
        if(initialSelections.size() == 1) {
            IResource initialSelection = SmartBearUtils.getFirstObject(initialSelections);
            return initialSelection.getName();
        }
        return null;
    }


    @Override
    protected Map<IFile, IScmLocalCheckout> getModifiedFiles(IContainer root, IProgressMonitor monitor) throws ScmCommunicationException {
		// The cast assumes every root passed here is a project; any other container would throw
		// ClassCastException.
		IProject project = (IProject)root;
        
        HashMap<IFile, IScmLocalCheckout> modifiedFileToCheckout = new HashMap<IFile, IScmLocalCheckout>();
		List<IResourceScmLocalCheckout> projectCheckouts = clientConfig.getModifiedFiles(project, monitor);
        // A null list from the client configuration counts as a communication failure, not as a
        // project with no changes.
        if(projectCheckouts==null)
            throw new ScmCommunicationException("Could not get modified files for project " + project, null);

        for (IResourceScmLocalCheckout checkout : projectCheckouts) {
            // Entries are keyed by the checkout's own resource; if two checkouts name the same
            // file, the later one replaces the earlier.
            modifiedFileToCheckout.put(checkout.getLocalResource(), checkout);
        }
		return modifiedFileToCheckout;
	}

	@Override
	protected boolean contains(IContainer container, IResource resource) {
		// IPath prefix matching compares whole segments, so "src" contains "src/a/B.java" but not
		// "src2/x". A project's empty relative path is a prefix of everything in that project.
		return container.getProject().equals(resource.getProject()) && 
			container.getProjectRelativePath().isPrefixOf(resource.getProjectRelativePath());
	}

	@Override
	protected ILabelProvider getLabelProvider(final ChangedAndRevertedLabelDecorator scmDecorator) {
		// Passes both image and text through the SCM decorator so changed and reverted files are
		// marked in the tree.
		return new WorkbenchLabelProvider() {
			protected ImageDescriptor decorateImage(ImageDescriptor input, Object element) {
				return scmDecorator.decorateImage(input, element);
			}

			protected String decorateText(String input, Object element) {
				return scmDecorator.decorateText(input, element);
			}
		};
	}

	@Override
	protected ViewerSorter getSorter() {
		return new ResourceSorter(ResourceSorter.NAME);
	}

	@Override
	protected ITreeContentProvider getContentProvider(Collection<IFile> modifiedFiles) {
		return new ResourceContentProvider(modifiedFiles);
	}

    @Override
    protected Map<IFile, IScmLocalCheckout> getRevertedFiles(IContainer root, Collection<IScmLocalCheckout> modifiedFiles, List<File> previouslyModifiedFiles, IProgressMonitor monitor) {
        IProject project = (IProject)root;

        // Without a local file system location, file paths cannot be mapped back to resources. The
        // first checkout's configuration is logged for context, and the result is empty.
        if(project.getLocation()==null) {
            IScmLocalCheckout checkout = SmartBearUtils.getFirstObject(modifiedFiles);
            if(checkout!=null) {
                CollaboratorUI.log("ERROR - Could not calculate modified files for " + project + " with locationURI " + project.getLocationURI() + " and clientConfig "
                    + checkout.getClientConfiguration().getDisplayableConfiguration(), null);
            }
            return Collections.emptyMap();
        }

        List<File> revertedFiles = CommandAddChanges.getRevertedFiles(project.getLocation().toFile(), modifiedFiles, previouslyModifiedFiles);

        // Used to strip the project location from absolute paths. For example, a project at
        // /ws/proj has 2 segments, so /ws/proj/src/A.java becomes src/A.java relative to the
        // project.
        int projectPathSegments = project.getLocation().segmentCount();

        // Removes duplicate resources while keeping the order of the reverted file list.
        Set<IFile> revertedResources = new LinkedHashSet<IFile>(revertedFiles.size());
        for (File revertedFile : revertedFiles) {
            IPath revertedPath = new Path(revertedFile.getAbsolutePath());
            IPath revertedRelativePath = revertedPath.removeFirstSegments(projectPathSegments);
            IFile revertedResource = project.getFile(revertedRelativePath);
            revertedResources.add(revertedResource);
        }

        Map<IFile, IScmLocalCheckout> revertedFileToCheckout = null;
        try {
            revertedFileToCheckout = new HashMap<IFile, IScmLocalCheckout>(revertedResources.size());

            // Each file gets its own sub-monitor, so progress advances per reverted file.
            IteratorWithProgress<IFile> itr = IteratorWithProgress.getIterator(revertedResources, "loading reverted files", monitor);
            while(itr.hasNext()) {
                IFile revertedFile = itr.next();
                IResourceScmLocalCheckout localCheckout = clientConfig.getLocalCheckout(revertedFile, itr.getIterationProgressMonitor());
                // Files for which the client returns no checkout are skipped rather than failing
                // the whole lookup.
                if(localCheckout!=null) {
                    IFile localResource = localCheckout.getLocalResource();
                    // Marks the checkout as reverted and ties it back to its workspace resource;
                    // the map key comes from the checkout, not from the computed path.
                    revertedFileToCheckout.put(localResource, new ResourceScmLocalCheckoutWrapper(new ScmRevertedLocalCheckout(localCheckout), localResource));
                }
            }
        } catch (ScmCommunicationException e) {
            CollaboratorUI.log("Could not get reverted files in project " + project, e);
            // Any SCM failure discards entries gathered so far, and the page gets no reverted
            // files for this project.
            revertedFileToCheckout = Collections.emptyMap();
        }
        return revertedFileToCheckout;
    }

    @Override
    protected IScmChangeAdapter doGetSelectedChangesAdapter(Collection<? extends IScmLocalCheckout> modifiedAndRevertedCheckouts, Collection<? extends IResource> resources) {
        Collection<IFile> filesOnly = new HashSet<IFile>();
        // Only files become change targets; selected folders and projects are dropped, and the set
        // removes duplicates.
        for (IResource resource : resources) {
            if(resource.getType()==IFile.FILE) {
                filesOnly.add((IFile)resource);
            }
        }
        // The raw cast adapts the wildcard collection to the adapter's parameter type, and each
        // call builds default ScmOptions.
        return new ScmChangeAdapter((Collection) modifiedAndRevertedCheckouts, filesOnly, clientConfig, new ScmOptions());
    }
}
