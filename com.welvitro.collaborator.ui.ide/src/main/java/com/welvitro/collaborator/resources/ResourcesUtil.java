/*
 * Connects review files to workspace resources. updateResourceProperties finds the workspace file
 * for each review file, sets or clears a session property so that exactly those files carry it,
 * and tells the most recently built decorator which files changed. The decorator then overlays an
 * icon on files that carry the property. The other helpers map local files to workspace files and
 * turn resource mappings and resource lists into deduplicated or filtered collections.
 */
package com.welvitro.collaborator.resources;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.welvitro.ccollab.datamodel.client.IClientFile;
import com.welvitro.collaborator.ui.CollaboratorUI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

public class ResourcesUtil {
    /** Session property of workspace files under review; the review decorator tests it. */
    public static final QualifiedName UNDER_REVIEW = new QualifiedName("com.welvitro.collaborator", "underReview");

    /** Marks the workspace files of the given review files as under review, and unmarks all others. */
    public static void updateResourceProperties(Collection<? extends IClientFile> files) {
        final Set<IFile> underReview = new HashSet<IFile>();
        final List<IResource> changed = new ArrayList<IResource>();
        for (IClientFile file : files) {
            // Review files without a local path or without a workspace file are left out, so they
            // never end up marked.
            IFile resource = file.getLocalPath() == null ? null : findFile(new File(file.getLocalPath()));
            if (resource != null)
                underReview.add(resource);
        }
        try {
            // Visits every resource in the workspace, and returning true always continues into
            // children.
            ResourcesPlugin.getWorkspace().getRoot().accept(new IResourceVisitor() {
                public boolean visit(IResource resource) throws CoreException {
                    if (resource.getType() == IResource.FILE) {
                        boolean marked = resource.getSessionProperty(UNDER_REVIEW) != null;
                        // Only files whose mark differs from the wanted state are changed, so
                        // files that stay the same are not decorated again.
                        if (underReview.contains(resource) != marked) {
                            // Setting null removes the property; "true" only marks the file, and
                            // its value is never read.
                            resource.setSessionProperty(UNDER_REVIEW, marked ? null : "true");
                            changed.add(resource);
                        }
                    }
                    return true;
                }
            });
        } catch (CoreException e) {
            CollaboratorUI.log("Could not mark files under review", e);
        }
        ReviewDecorator.changed(changed.toArray()); // update(id) alone leaves stale decorations
    }

    /** Marks the files under review; has those whose mark changed decorated again. */
    public static class ReviewDecorator extends LabelProvider implements ILightweightLabelDecorator {
        /**
         * Static so the static change path can reach the instance the platform created; volatile
         * so other threads see the latest one.
         */
        private static volatile ReviewDecorator current;

        public ReviewDecorator() {
            // Each new decorator replaces the previous one as the target of change events.
            current = this;
        }

        public void decorate(Object file, IDecoration decoration) {
            try {
                // The leading slash makes the icon path absolute for the class's loader.
                if (((IResource) file).getSessionProperty(UNDER_REVIEW) != null)
                    decoration.addOverlay(ImageDescriptor.createFromFile(getClass(), "/icons/review.png"));
            } catch (CoreException e) {
                // a file that is gone is not under review
            }
        }

        static void changed(Object[] files) {
            // Until a decorator has been built there is nobody to notify, and the call does
            // nothing.
            if (current != null)
                current.fireLabelProviderChanged(new LabelProviderChangedEvent(current, files));
        }
    }

    public static Collection<IResource> toResources(Collection<? extends ResourceMapping> mappings) throws CoreException {
        // A LinkedHashSet drops resources reached through several mappings and keeps first-seen
        // order.
        Set<IResource> resources = new LinkedHashSet<IResource>();
        for (ResourceMapping mapping : mappings) {
            // Null context and monitor ask for the plain traversals without progress reporting.
            for (ResourceTraversal traversal : mapping.getTraversals(null, null)) {
                for (IResource resource : traversal.getResources())
                    resources.add(resource);
            }
        }
        return resources;
    }

    public static IFile findFile(File localFile) {
        // A location can map to several workspace files, for example through linked folders or
        // nested projects.
        IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(localFile.getAbsoluteFile().toURI());
        for (IFile file : files) {
            if (file.exists())
                return file;
        }
        // Prefers an existing match, then any match; with none, getFileForLocation may still give
        // a handle inside the workspace, or null.
        return files.length > 0 ? files[0] : ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(localFile.getAbsolutePath()));
    }

    public static Collection<IProject> getContainingProjects(Iterable<? extends IResource> resources) {
        Set<IProject> projects = new LinkedHashSet<IProject>();
        // Deduplicates projects; a resource with no project, such as the root, adds null.
        for (IResource resource : resources)
            projects.add(resource.getProject());
        return projects;
    }

    public static Collection<IContainer> filterContainers(Iterable<? extends IResource> resources) {
        // Iterables.filter keeps elements of the given type in their order, and the copy is a new
        // mutable list.
        return Lists.newArrayList(Iterables.filter(resources, IContainer.class));
    }

    public static Collection<IFile> filterFiles(Iterable<? extends IResource> resources) {
        return Lists.newArrayList(Iterables.filter(resources, IFile.class));
    }

    public static List<IResource> filterInOpenProject(Iterable<? extends IResource> resources) {
        List<IResource> open = new ArrayList<IResource>();
        for (IResource resource : resources) {
            // The root has no project and is dropped, as is everything in closed projects.
            if (resource.getProject() != null && resource.getProject().isOpen())
                open.add(resource);
        }
        return open;
    }
}
