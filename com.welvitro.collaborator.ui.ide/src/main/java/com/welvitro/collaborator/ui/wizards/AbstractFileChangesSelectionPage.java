/*
 * A wizard page that shows the modified and reverted files under a set of roots in a checked tree.
 * The checked items go to a subclass, which builds the change adapter. Each time the page becomes
 * visible it lists the files again in a background job, records each file's local checkout, and
 * sets the check marks. From createControl to dispose the page is registered as an adapter factory
 * for the file class, so listed files adapt to their checkout. Subclasses supply the listing,
 * containment test, labels, sorting and tree contents.
 */
package com.welvitro.collaborator.ui.wizards;

import com.welvitro.ccollab.datamodel.client.ChangeType;
import com.welvitro.ccollab.datamodel.client.impl.DMReviewFile;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.ui.changes.ChangedAndRevertedLabelDecorator;
import com.welvitro.scm.IScmLocalCheckout;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/** Lets the user pick changed files below some roots. R: resources, C: containers, F: files. */
public abstract class AbstractFileChangesSelectionPage<R, C extends R, F extends R> extends WizardPage implements IChangesSelectionPage, IAdapterFactory {
    private final List<C> roots;
    private final List<C> initialSelectionFolders;
    private final List<F> initialSelectionFiles;
    private final Class<F> fileClass;
    /**
     * Filled by setVisible and read by getAdapter and getSelectedChanges; it is cleared before
     * each listing, so a file that is no longer changed loses its checkout.
     */
    private final Map<F, IScmLocalCheckout> checkouts = new HashMap<F, IScmLocalCheckout>();
    /**
     * Zero means there is no review, so no previously modified files are fetched.
     */
    private int reviewId;
    private ContainerCheckedTreeViewer viewer;

    protected AbstractFileChangesSelectionPage(Collection<? extends C> roots, Collection<? extends C> initialSelectionFolders,
            Collection<? extends F> initialSelectionFiles, Class<F> fileClass) {
        super("changes", "Select Changes", null);
        this.roots = new ArrayList<C>(roots);
        this.initialSelectionFolders = new ArrayList<C>(initialSelectionFolders);
        this.initialSelectionFiles = new ArrayList<F>(initialSelectionFiles);
        this.fileClass = fileClass;
    }

    protected Collection<F> getInitialSelectionFiles() {
        return initialSelectionFiles;
    }

    protected Collection<C> getInitialSelectionFolders() {
        return initialSelectionFolders;
    }

    protected abstract Map<F, IScmLocalCheckout> getModifiedFiles(C root, IProgressMonitor monitor) throws ScmCommunicationException;

    protected abstract Map<F, IScmLocalCheckout> getRevertedFiles(C root, Collection<IScmLocalCheckout> modifiedFiles,
            List<File> previouslyModifiedFiles, IProgressMonitor monitor);

    protected abstract boolean contains(C container, R resource);

    protected abstract ILabelProvider getLabelProvider(ChangedAndRevertedLabelDecorator scmDecorator);

    protected abstract ViewerSorter getSorter();

    protected abstract ITreeContentProvider getContentProvider(Collection<F> modifiedFiles);

    protected abstract IScmChangeAdapter doGetSelectedChangesAdapter(Collection<? extends IScmLocalCheckout> modifiedAndRevertedCheckouts,
            Collection<? extends R> resources);

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public IScmChangeAdapter getSelectedChanges() {
        // Passes the checkout of every listed file with all checked tree elements, which can
        // include containers as well as files.
        return doGetSelectedChangesAdapter(checkouts.values(), (List) Arrays.asList(viewer.getCheckedElements()));
    }

    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        // A file that is not listed gives null, since the map has no entry for it.
        return adapterType.cast(checkouts.get(adaptableObject));
    }

    public Class<?>[] getAdapterList() {
        return new Class<?>[] { IScmLocalCheckout.class };
    }

    public void createControl(Composite parent) {
        viewer = new ContainerCheckedTreeViewer(parent, SWT.BORDER);
        viewer.setLabelProvider(getLabelProvider(new ChangedAndRevertedLabelDecorator()));
        viewer.setSorter(getSorter());
        setControl(viewer.getControl());
        // While the page lives, any object of the file class can adapt to IScmLocalCheckout
        // through the platform.
        Platform.getAdapterManager().registerAdapters(this, fileClass);
    }

    /** Lists the modified and reverted files of each root; those in the initial selection are checked. */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible)
            return;
        // files listed before keep the user's ticks
        List<F> listed = new ArrayList<F>(checkouts.keySet());
        // Read before the tree is reloaded, while it still holds the previous run's items.
        List<Object> ticked = Arrays.asList(viewer.getCheckedElements());
        checkouts.clear();
        try {
            // Runs forked and without cancel; the job fills checkouts on its own thread while the
            // wizard waits.
            getContainer().run(true, false, monitor -> {
                try {
                    List<File> previous = new ArrayList<File>();
                    // Files of the review with a local path whose first version is not a deletion
                    // are passed to getRevertedFiles as previously modified.
                    if (reviewId != 0)
                        for (DMReviewFile file : JsonAPIHandler.getReviewSummary(reviewId).getFiles())
                            if (file.getLocalPath() != null && file.getVersions().get(0).getChangeType() != ChangeType.DELETED)
                                previous.add(new File(file.getLocalPath()));
                    for (C root : roots) {
                        Map<F, IScmLocalCheckout> modified = getModifiedFiles(root, monitor);
                        checkouts.putAll(modified);
                        // Reverted files are added after modified ones, so for a file in both maps
                        // the reverted checkout wins.
                        checkouts.putAll(getRevertedFiles(root, modified.values(), previous, monitor));
                    }
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException | InterruptedException e) {
            // The tree is still filled below with whatever was listed before the failure.
            setErrorMessage("Could not list the changes: " + e.getCause());
        }
        viewer.setContentProvider(getContentProvider(checkouts.keySet()));
        viewer.setInput(roots);
        viewer.expandAll();
        for (F file : checkouts.keySet()) {
            boolean initial = initialSelectionFiles.contains(file);
            for (C folder : initialSelectionFolders)
                initial |= contains(folder, file);
            // A file from the previous listing keeps its earlier tick; a new file is checked if it
            // is an initial file or lies inside an initial folder. An initial file the user
            // unticked stays unticked after a relisting.
            viewer.setChecked(file, listed.contains(file) ? ticked.contains(file) : initial);
        }
    }

    @Override
    public void dispose() {
        Platform.getAdapterManager().unregisterAdapters(this);
        super.dispose();
    }
}
