/*
 * Builds a preference page whose values are stored per workspace and which shows field editors for
 * review decoration, refresh interval, perspective switching, SCM warnings, opening reviews in the
 * Eclipse editor, file history depth and editor comparison options. createContents lets the
 * superclass lay out those editors, then adds a file content cache summary label, a Clear button
 * and a Capture Debugging Log button to the same composite. updateCacheLabelAndButton refreshes
 * the label and the Clear button when the page opens and again after each clear attempt. The
 * capture button is disabled while the debug window is logging, and a shell listener re-enables it
 * when that window closes; the button's dispose listener detaches that shell listener.
 */
package com.welvitro.collaborator.ui.ide.preferences;

import com.welvitro.ccollab.datamodel.ILargeObjectStore;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.debug.DebugWindow;
import com.welvitro.collaborator.ui.preferences.FileHistoryDepthFieldEditor;
import com.welvitro.collaborator.ui.preferences.RefreshIntervalFieldEditor;
import com.welvitro.util.Strings;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The preference page for Collaborator preferences within the IDE
 * 
 */
public class IDEPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage 
{
	/**
	 * IDEPreferencesHelper uses this as the node id when it places this page at the root of a
	 * preference tree.
	 */
	public static final String ID = "com.welvitro.collaborator.ui.ide.preferences.IDEPreferencePage";
	
	private Label cacheLabel;
	private Button clearCacheButton;
	private Button captureDebuggingLogButton;

	/**
	 * The listener currently attached to the debug window's shell. It is kept so that it can be
	 * removed before a replacement is added and when the capture button is disposed.
	 */
	private DebugWindowCaptureButtonLinkDisposer captureLogButtonLinkDisposer;

    public IDEPreferencePage() 
    {
    	// GRID mode lays the field editors out in a shared grid of columns, which the cache label
    	// and buttons in createContents are also added to.
    	super(FieldEditorPreferencePage.GRID);
    	setTitle(Product.current.getProductName());
    }

	/**
	 * A new store is built on every call, scoped to the instance (workspace) node
	 * "com.welvitro.collaborator", so values saved here are per workspace.
	 */
	@Override
	public IPreferenceStore doGetPreferenceStore() {
		// make sure preferences are stored in the workspace and not in the environment
		return new ScopedPreferenceStore(new InstanceScope(),
				"com.welvitro.collaborator");
	}

	/**
	 * Nothing to set up here; the workbench argument is not used.
	 */
	public void init(IWorkbench workbench) 
	{
	}

	@Override
	protected void createFieldEditors() 
	{
		FieldEditor backgroundRefresh = new BooleanFieldEditor("backgroundRefresh", 
				"Decorate workspace files under Review", getFieldEditorParent());
		addField(backgroundRefresh);
		
		FieldEditor backgroundRefreshInterval = new RefreshIntervalFieldEditor(getFieldEditorParent());
		addField(backgroundRefreshInterval);
		
		// Three columns put the three choices on one row. Each label maps to the value that is
		// stored, for example choosing "Always" saves "always". The final true places the radios
		// inside a group box.
		FieldEditor switchPerspective = new RadioGroupFieldEditor("switchPerspective",
				"Open the Collaborator perspective when opening a review", 3,
				new String[][] { { "Prompt", "prompt" },
								 { "Always", "always" },
								 { "Never", "never" }}, getFieldEditorParent(), true);
		addField(switchPerspective);
		
		FieldEditor warnSCM = new BooleanFieldEditor("warnUnsupportedSCM", "Warn if SCM system is unsupported", getFieldEditorParent());
		addField(warnSCM);

		FieldEditor openInEclipseButton = new BooleanFieldEditor(
				"reviewInEclipse",
				"Open Reviews in Eclipse Editor", getFieldEditorParent());
		addField(openInEclipseButton);

		FieldEditor maxHistoryDepth = new FileHistoryDepthFieldEditor(getFieldEditorParent());
		addField(maxHistoryDepth);
		
		FieldEditor ignoreWhitespace = new BooleanFieldEditor(
				"ignoreWhitespaceInEclipseEditor", "Ignore White Space in Eclipse Editor", getFieldEditorParent());
		addField(ignoreWhitespace);
		
		FieldEditor ignoreSequence = new BooleanFieldEditor(
				"ignoreSequenceNumberInEclipseEditor", "Ignore Sequence Number in Eclipse Editor",
				getFieldEditorParent());
		addField(ignoreSequence);
	}

	/**
	 * Asks the content manager for an estimated cache summary. On an IOException the error is
	 * logged, the label shows an error text and Clear is disabled. The null checks allow a call
	 * before createContents has built either widget. For an estimated summary of 12 objects, the
	 * label reads "File Content Cache: ~12 files, ~" followed by the display size of the byte
	 * total.
	 */
	private void updateCacheLabelAndButton()
	{
		ILargeObjectStore.IObjectSummary summary = null;
		try
		{
			summary = Collaborator.getContentManager().getCacheSummaryEstimate();
		}
		catch (IOException e)
		{
			CollaboratorUI.log("Error loading content cache", e);
			if (cacheLabel != null)
				cacheLabel.setText("File Content Cache: <error - see log>");
			if (clearCacheButton != null)
				clearCacheButton.setEnabled(false);
			return;
		}
		if (cacheLabel != null)
		{
			cacheLabel.setText("File Content Cache: " + (summary.isEstimate() ? "~" : "") + summary.getNumObjects() + " files, " + 
					(summary.isEstimate() ? "~" : "") + Strings.byteCountToDisplaySize(summary.getTotalBytes()));
		}
		if (clearCacheButton != null)
		{
			// Clear is enabled only when the cache has at least one object or byte; a summary of 0
			// files and 0 bytes disables it.
			clearCacheButton.setEnabled((summary.getNumObjects() > 0) || 
					(summary.getTotalBytes() > 0));
		}
	}
	
	@Override
	protected Control createContents(Composite parent)
	{
		// The superclass builds the field editor grid; the extra widgets are added to that same
		// composite so that they share its layout.
		Composite out = (Composite) super.createContents(parent);
		
		cacheLabel = new Label(out, SWT.NONE);
		cacheLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		
		clearCacheButton = new Button(out, SWT.PUSH);
		clearCacheButton.setLayoutData(GridDataFactory.swtDefaults().create());
		clearCacheButton.setText("Clear");
		// Called only after both widgets exist, so the label and the button show the cache state
		// as soon as the page opens.
		updateCacheLabelAndButton();
		clearCacheButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The clear runs in a forked thread (first argument of run) behind a modal dialog,
				// and cancelling is turned off both here and by the second argument of run.
				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
				progressDialog.setOpenOnRun(true);
				progressDialog.setCancelable(false);
				
				try {
					progressDialog.run(true, false, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								Collaborator.getContentManager().clearCache(monitor);
							} catch (IOException e) {
								// run only allows InvocationTargetException and
								// InterruptedException, so the IOException is wrapped and then
								// logged by the catch below.
								throw new InvocationTargetException(e);
							}
						}
					});
				} catch (InvocationTargetException e1) {
					CollaboratorUI.log("Error clearing file content cache", e1);
				} catch (InterruptedException e1) {
					CollaboratorUI.log("Error clearing file content cache", e1);
				}
				// Runs whether the clear succeeded or failed, so the label always reflects the
				// cache as it is afterwards.
				updateCacheLabelAndButton();
			}
		});
				
		captureDebuggingLogButton = new Button(out, SWT.PUSH);
		captureDebuggingLogButton.setLayoutData(GridDataFactory.swtDefaults().create());
		captureDebuggingLogButton.setText("Capture Debugging Log");
		// Links to a debug window that already exists, if any, so the button starts disabled while
		// that window is capturing.
		linkCaptureDebugButtonToWindow(CollaboratorUI.getDebugWindow());
		captureDebuggingLogButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Opens the debug window with this page's shell as its parent, then keeps its
				// width and sets its height to half of the display's client area, for example 540
				// on a 1080-pixel-high area.
				DebugWindow debugWindow = CollaboratorUI.createDebugWindow(getShell());
				debugWindow.open();
				Rectangle parentDisplaySize = Display.getDefault().getClientArea();
				Shell debugShell = debugWindow.getShell();
				if (debugShell != null) {
					debugShell.setSize(debugShell.getSize().x,
							parentDisplaySize.height/2);
				}
				linkCaptureDebugButtonToWindow(debugWindow);
			}
		});
		captureDebuggingLogButton.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				// Only the current global debug window is checked, and the listener is removed
				// only while its shell is still alive.
				final DebugWindow debugWindow = CollaboratorUI.getDebugWindow();
				if ((captureLogButtonLinkDisposer != null) && (debugWindow != null) &&
						(debugWindow.getShell() != null) && !debugWindow.getShell().isDisposed()) {
					debugWindow.getShell().removeShellListener(captureLogButtonLinkDisposer);
				}
				captureLogButtonLinkDisposer = null;
			}
		});
		
		return out;
	}
	
	/**
	 * Re-enables the capture button when the debug window closes; holds the
	 * button weakly so the listener does not keep a disposed page alive.
	 */
	private static class DebugWindowCaptureButtonLinkDisposer extends ShellAdapter
	{
		/**
		 * A weak reference, so a listener left on a long-lived debug shell does not keep the
		 * button of a closed page reachable.
		 */
		private WeakReference<Button> captureButtonRef;
		public DebugWindowCaptureButtonLinkDisposer(Button captureButton)
		{
			captureButtonRef = new WeakReference<Button>(captureButton);
		}

		@Override
		public void shellClosed(ShellEvent event)
		{
			Button button = captureButtonRef.get();
			// By the time the window closes, the button may already be collected or disposed.
			if (button != null && !button.isDisposed()) {
				button.setEnabled(true);
			}
		}
	}

	/**
	 * Sets the button's enabled state from the window's logging flag. If the window has a shell,
	 * it replaces the stored listener with a new one on that shell, so linking the same window
	 * again does not stack listeners. A null window leaves everything unchanged.
	 */
	private void linkCaptureDebugButtonToWindow(final DebugWindow debugWindow) {
		if (debugWindow == null) {
			return;
		}

		captureDebuggingLogButton.setEnabled(!debugWindow.isLogging());
		if (debugWindow.getShell() != null) {
			if (captureLogButtonLinkDisposer != null) {
				debugWindow.getShell().removeShellListener(
						captureLogButtonLinkDisposer);
			}
			captureLogButtonLinkDisposer = new DebugWindowCaptureButtonLinkDisposer(
					captureDebuggingLogButton);
			debugWindow.getShell().addShellListener(captureLogButtonLinkDisposer);
		}
	}

}
