/*
 * Puts the defects of review files onto workspace files as warning markers. One workspace
 * operation first removes every marker of this type and then adds one per defect, so the markers
 * reflect only the last call. A failure is logged, not thrown.
 */
package com.welvitro.collaborator.resources;

import com.welvitro.ccollab.datamodel.client.IClientFile;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.ccollab.datamodel.client.IDefectLogEntry;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class DefectMarkerUtils {
    public static final String MARKER_TYPE = "com.welvitro.collaborator.ui.ide.defect";

    /** Replaces all defect markers by one for each defect of the given files that lie in the workspace. */
    public static void updateDefectMarkers(final Collection<? extends IClientFile> files, IProgressMonitor monitor) {
        try {
            // Running as a workspace runnable scheduled on the root batches all deletions and
            // creations into one change notification and holds the root's rule meanwhile.
            ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    // false leaves marker subtypes alone, and DEPTH_INFINITE covers every project
                    // and file.
                    ResourcesPlugin.getWorkspace().getRoot().deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_INFINITE);
                    for (IClientFile file : files) {
                        IFile resource = file.getLocalPath() == null ? null : ResourcesUtil.findFile(new File(file.getLocalPath()));
                        // Files without a local path, with no workspace file, or missing on disk
                        // get no markers.
                        if (resource == null || !resource.exists())
                            continue;
                        for (IDefectLogEntry defect : file.getDefects()) {
                            IMarker marker = resource.createMarker(MARKER_TYPE);
                            marker.setAttribute(IMarker.MESSAGE, defect.getText());
                            marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
                            // A defect without a line gets a file-level marker with no line
                            // number.
                            if (defect.getLine() != null)
                                marker.setAttribute(IMarker.LINE_NUMBER, defect.getLine().intValue());
                        }
                    }
                }
            }, ResourcesPlugin.getWorkspace().getRoot(), 0, monitor);
        } catch (CoreException e) {
            CollaboratorUI.log("Could not update defect markers", e);
        }
    }
}
