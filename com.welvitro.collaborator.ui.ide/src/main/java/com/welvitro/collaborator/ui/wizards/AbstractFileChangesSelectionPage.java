package com.welvitro.collaborator.ui.wizards;

import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.ui.changes.ChangedAndRevertedLabelDecorator;
import com.welvitro.scm.IScmLocalCheckout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/** Lets the user pick changed files below some roots. R: resources, C: containers, F: files. */
public abstract class AbstractFileChangesSelectionPage<R, C extends R, F extends R> extends WizardPage implements IChangesSelectionPage {
    private final List<C> roots;
    private final List<C> initialSelectionFolders;
    private final List<F> initialSelectionFiles;
    private final Class<F> fileClass;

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

    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        return null;
    }

    public Class<?>[] getAdapterList() {
        return new Class<?>[] { IScmLocalCheckout.class };
    }

    public void createControl(Composite parent) {
        setControl(new Composite(parent, SWT.NONE));
    }
}
