/*
 * Feeds an Eclipse compare editor with the content of a review file. prepareInput runs as a
 * background job and builds the compare model from the config, unless a model was passed in; it
 * then asks the model for the compare input and replaces any known failure with a shared sentinel
 * input, recording the error in two fields. createContents either shows an ErrorUI for that
 * sentinel or lets the superclass build the viewers. While the superclass builds them,
 * findContentViewer wraps the chosen viewer in a matching ICompareViewer, which then reveals the
 * initial location. The model and the wrapper are shared state: both are cleared when the contents
 * are disposed, and the model is disposed when the hosting editor closes. getAdapter exposes the
 * model's review objects to other views.
 */
package com.welvitro.collaborator.ui.ide.review.compare;

import com.google.common.base.Objects;
import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.ccollab.datamodel.client.FileSource;
import com.welvitro.ccollab.datamodel.client.FileType;
import com.welvitro.ccollab.datamodel.client.IClientSystemGlobals;
import com.welvitro.ccollab.datamodel.client.IConversationProvider;
import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.IVersion;
import com.welvitro.ccollab.datamodel.client.NoLicenseAvailableException;
import com.welvitro.ccollab.datamodel.client.OverallLocator;
import com.welvitro.ccollab.datamodel.client.ReviewAccessException;
import com.welvitro.collaborator.NotAllowedToAccessVersionContentException;
import com.welvitro.collaborator.ui.ActivityListener;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.ErrorUI;
import com.welvitro.collaborator.ui.review.IConversationContext;
import com.welvitro.collaborator.ui.review.compare.BaseCompareViewer;
import com.welvitro.collaborator.ui.review.compare.ContentMergeCompareViewer;
import com.welvitro.collaborator.ui.review.compare.ICompareConfig;
import com.welvitro.collaborator.ui.review.compare.ICompareModel;
import com.welvitro.collaborator.ui.review.compare.ICompareViewer;
import com.welvitro.collaborator.ui.review.compare.ImageMergeCompareViewer;
import com.welvitro.collaborator.ui.review.compare.LiveUrlViewer;
import com.welvitro.collaborator.ui.review.compare.ServerCompareVersion;
import com.welvitro.collaborator.ui.review.compare.TextMergeCompareViewer;
import com.welvitro.collaborator.ui.util.PartAdapter2;
import com.welvitro.collaborator.ui.views.AbstractContextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ICompareContainer;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.contentmergeviewer.ContentMergeViewer;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.compare.internal.ImageMergeViewer;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.ui.synchronize.SaveableCompareEditorInput;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;

public class ReviewFileCompareEditorInput extends SaveableCompareEditorInput {

    // used to display an Error UI in the Workbench compare editor when there is an uncaught Exception
    // while trying to load the right revision file for comparison
    private static final ICompareInput ERROR_COMPARE_RESULT = new DiffNode(Differencer.NO_CHANGE);
    /**
     * Source of the model and of the review id in the access-denied message; fixed at
     * construction.
     */
    private final ICompareConfig compareConfig;
    // is responsible for properly loading files to be compared
    ICompareModel compareModel;
    /**
     * Location revealed by the compare viewer once contents exist; the two-argument constructor
     * passes OverallLocator.INSTANCE.
     */
    private final ILocator initialLocation;

    // error specific stuff
    private String compareErrorMessage;
    /**
     * compareErrorMessage is set only for some exception types, so after a CoreException or
     * IOException it stays null and ErrorUI receives just the throwable.
     */
    private Throwable compareError;
    // this field is null until the content viewer has been created
    private ICompareViewer compareViewer;

    public ReviewFileCompareEditorInput(IWorkbenchPage page, ICompareConfig compareConfig) {
        this(page, compareConfig, OverallLocator.INSTANCE);
    }

    public ReviewFileCompareEditorInput(IWorkbenchPage page, ICompareConfig compareConfig, ILocator initialLocation) {
        super(new CompareConfiguration(), page);
        this.compareConfig = compareConfig;
        this.initialLocation = initialLocation;
    }

    /**
     * Takes an already loaded model, so prepareInput skips the server load, and the config comes
     * from that model.
     */
    ReviewFileCompareEditorInput(IWorkbenchPage page, ICompareModel compareModel, ILocator initialLocation) {
        this(page, compareModel.getConfig(), initialLocation);
        this.compareModel = compareModel;
    }

    //
    // Eclipse API
    //

    @Override
    public void setContainer(ICompareContainer container) {
        super.setContainer(container);
        // the editor part is accessible once the container is set;
        // use it to subscribe for disposing the editor
        getWorkbenchPart().getSite().getPage().addPartListener(new PartAdapter2() {
            @Override
            public void partClosed(IWorkbenchPartReference partRef) {
                // Every part closing on the page reaches this listener, so both checks compare the
                // closed part with this input's editor; the listener then removes itself so it
                // does not outlive the editor.
                if (compareModel != null && Objects.equal(partRef.getPart(true), getWorkbenchPart())) {
                    compareModel.dispose();
                }
                if (Objects.equal(partRef.getPart(true), getWorkbenchPart())) {
                    partRef.getPage().removePartListener(this);
                }
            }
        });
    }

    /**
     * Unchecked cast: the workbench part hosting this input must be an IReusableEditor.
     */
    private IReusableEditor getEditor() {
        return (IReusableEditor) getWorkbenchPart();
    }

    @Override
    public boolean canRunAsJob() {
        // Lets the superclass run prepareInput off the UI thread with a progress monitor.
        return true;
    }

    @Override
    protected ICompareInput prepareCompareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // not supported; the input is prepared by prepareInput()
        throw new RuntimeException("prepareCompareInput not implemented");
    }

    @Override
    protected void fireInputChange() {
        // intentionally does nothing
    }

    /**
     * Loads the compare model from the server if needed
     * and prepares the input that is needed for comparison.
     */
    @Override
    protected Object prepareInput(IProgressMonitor monitor) {
        // 100 ticks: 20 for loading the model when needed and 80 for building the input;
        // setWorkRemaining(80) keeps the split right when the load is skipped.
        SubMonitor progress = SubMonitor.convert(monitor, "Comparing files", 100);

        try {
            if (compareModel == null) {
                progress.subTask("Loading file information from " + Product.current.getProductName() + " Server");
                compareModel = compareConfig.createModel(getEditor(), progress.newChild(20));
            }

            progress.setWorkRemaining(80);
            // configure runs before prepareInput so the shared CompareConfiguration is set up
            // before the input is built.
            setTitle(compareModel.getTitle());
            compareModel.configure(getCompareConfiguration());

            return compareModel.prepareInput(progress.newChild(80));

        }
        catch (CollabClientServerConnectivityException e) {
            compareError = e;
            compareErrorMessage = "Could not connect to server: " + e.getMessage();
            return ERROR_COMPARE_RESULT;
        } catch (CoreException e) {
            compareError = e;
            return ERROR_COMPARE_RESULT;
        } catch (IOException e) {
            compareError = e;
            return ERROR_COMPARE_RESULT;
        } catch (ReviewAccessException e) {
            compareError = e;
            compareErrorMessage = "Not allowed to access Review " + compareConfig.getReviewId();
            return ERROR_COMPARE_RESULT;
        } catch (NotAllowedToAccessVersionContentException e) {
            compareError = e;
            compareErrorMessage = "Not allowed to access file content: " + e.getMessage();
            return ERROR_COMPARE_RESULT;
        } catch (NoLicenseAvailableException e) {
            compareError = e;
            compareErrorMessage = e.getMessage();
            return ERROR_COMPARE_RESULT;
        } finally {
            // The finally block also runs on success; it logs only when one of the error fields is
            // set.
            if (StringUtils.isNotBlank(compareErrorMessage) || compareError != null) {
                CollaboratorUI.log(compareErrorMessage, compareError);
            }
            progress.done();
        }
    }

    @Override
    public Control createContents(Composite parent) {
        // For the sentinel, super.createContents is skipped, so no compare viewer is created on
        // this path.
        if (getCompareResult() == ERROR_COMPARE_RESULT) {
            ErrorUI errorUI = new ErrorUI(parent);
            errorUI.setError(compareErrorMessage, compareError);
            return errorUI;
        }

        Control contents = super.createContents(parent);
        // Clearing both references makes getAdapter fall back to the superclass once the widgets
        // are gone, and a later prepareInput loads a new model.
        contents.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // just unset references
                compareModel = null;
                compareViewer = null;
            }
        });
        // For DOCUMENT files the navigator steps forward one change right away.
        if (compareModel.getNewConversationVersion().getFileType() == FileType.DOCUMENT) {
            getNavigator().selectChange(true);
        }
        // Relies on findContentViewer having set compareViewer while super.createContents built
        // the viewers.
        compareViewer.reveal(initialLocation);

        return contents;
    }

    @Override
    public void saveChanges(IProgressMonitor monitor) throws CoreException {
        // The superclass saves the editor buffers first; the local file element is read
        // afterwards.
        super.saveChanges(monitor);

        OutputStream out = null;
        File file = null;
        try {
            IFile iFile = compareModel.getLocalFile();
            if (iFile == null) {
                // no local file to write to
                return;
            }
            ITypedElement localVersion = SaveableCompareEditorInput.createFileElement(iFile);
            InputStream localStream = localVersion == null ? null : ((IStreamContentAccessor) localVersion).getContents();
            // read and closed before the file is rewritten
            try (InputStream contents = localStream) {
                localStream = contents == null ? null : new ByteArrayInputStream(contents.readAllBytes());
            }
            if (localStream == null) {
                return;
            }
            // For a ByteArrayInputStream, available() is the count of unread bytes, so an empty
            // local file returns here without being rewritten.
            if (localStream.available() <= 0) {
                return;
            }

            file = new File(iFile.getLocation().toOSString());
            out = new FileOutputStream(file);
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = localStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            if (out != null) {
                out.close();
            }
        } catch (final FileNotFoundException e) {
            // Both catch blocks log and rethrow unchecked, naming the OS path once it is resolved
            // and otherwise the text null.
            RuntimeException re = new RuntimeException("Could not find the local file:" + (file == null ? "null" : file.getAbsolutePath()), e);
            CollaboratorUI.log(re.getMessage(), re.fillInStackTrace());
            throw re;
        } catch (IOException error) {
            RuntimeException re = new RuntimeException("IOException occurs, the local file:" + (file == null ? "null" : file.getAbsolutePath()), error);
            CollaboratorUI.log(re.getMessage(), re.fillInStackTrace());
            throw re;
        } finally {
            // flushViewers runs on every exit, including the early returns.
            IOUtils.closeQuietly(out);
            flushViewers(monitor);
        }
    }

    @Override
    public Viewer findContentViewer(Viewer oldViewer, ICompareInput input, Composite parent) {
        Viewer viewer;
        // Only a server version has a file source; a local file on the left side has none.
        FileSource fileSource = input.getLeft() instanceof ServerCompareVersion ? ((ServerCompareVersion) input.getLeft()).getVersion().getFileSource() : null;

        // URL and Simulink sources are rendered as web pages by a LiveUrlViewer
        if (input.getLeft() instanceof ServerCompareVersion && fileSource == FileSource.URL || fileSource == FileSource.SIMULINK) {
            // An existing LiveUrlViewer is reused rather than creating a second one in the same
            // parent.
            if (oldViewer instanceof LiveUrlViewer) {
                viewer = oldViewer;
            } else {
                viewer = new LiveUrlViewer(parent);
            }
        } else {
            viewer = super.findContentViewer(oldViewer, input, parent);
        }
        // A new wrapper is made only when the viewer changed, so repeated calls with the same
        // viewer keep the existing wrapper. ImageMergeViewer and TextMergeViewer are tested before
        // their ContentMergeViewer superclass so they get their specific wrappers.
        if (compareViewer == null || compareViewer.getViewer() != viewer) {
            if (viewer instanceof ImageMergeViewer) {
                compareViewer = ImageMergeCompareViewer.create((ImageMergeViewer) viewer, compareModel, getEditor());
            } else if (viewer instanceof TextMergeViewer){
                compareViewer = TextMergeCompareViewer.create((TextMergeViewer) viewer, compareModel, getEditor());
            } else if (viewer instanceof ContentMergeViewer) {
                compareViewer = ContentMergeCompareViewer.create((ContentMergeViewer) viewer, compareModel, getEditor());
            } else if (viewer != null) {
                compareViewer = BaseCompareViewer.create(viewer, compareModel, getEditor().getEditorSite());
            } else {
                CollaboratorUI.log("No viewer found for input " + input, null);
            }
            // Context views are told to reconsider the editor after its viewer wrapper changed.
            broadcastReconsiderPart();
        }
        return viewer;
    }

    public void broadcastReconsiderPart(){
        // asyncExec defers the broadcast to the UI thread, after the current event has finished.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                AbstractContextView.broadcastReconsiderPart(getEditor());
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        // Model-based adapters are answered only while a model exists; before prepareInput and
        // after disposal, requests fall through to the superclass.
        if (compareModel != null) {
            if (IClientSystemGlobals.class.equals(adapter)) {
                return compareModel.getClientSystemGlobals();
            } else if (IConversationProvider.class.equals(adapter)) {
                return compareModel.getReviewFile();
            } else if (IVersion.class.equals(adapter)) {
                return compareModel.getNewConversationVersion();
            } else if (ActivityListener.class.equals(adapter)) {
                // Each request gets a new ActivityListener around the model's refresh job.
                return new ActivityListener(compareModel.getRefreshJob());
            }
        }
        if (compareViewer != null && IConversationContext.class.equals(adapter)) {
            return compareViewer;
        }
        return super.getAdapter(adapter);
    }
}
