package com.welvitro.collaborator.ui;

import com.google.common.base.Throwables;
import com.welvitro.collaborator.ui.debug.DebugWindow;
import com.welvitro.collaborator.ui.preferences.ICollaboratorPreferencesHelper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.FrameworkUtil;

/** Logging, error and warning dialogs, and the debugging log window. */
public class CollaboratorUI {
    public static final String PRODUCT_NAME = "Collaborator";
    private static final String PLUGIN_ID = "com.welvitro.collaborator.ui.ide";

    private static ICollaboratorPreferencesHelper preferencesHelper;
    private static DebugWindow debugWindow;

    /** Sets what gives the preference pages that error dialogs offer. */
    public static void setPreferencesHelper(ICollaboratorPreferencesHelper helper) {
        preferencesHelper = helper;
    }

    /** Writes to the error log, and to the debugging log window while it is open. */
    public static void log(String message, Throwable t) {
        Platform.getLog(FrameworkUtil.getBundle(CollaboratorUI.class))
                .log(new Status(t == null ? IStatus.INFO : IStatus.ERROR, PLUGIN_ID, message, t));
        debug(message + (t == null ? "" : ": " + t));
    }

    public static void debug(String line) {
        // Read once into a local, so a replacement between the check and the append cannot switch
        // windows.
        DebugWindow window = debugWindow;
        if (window != null && window.isLogging())
            window.append(line);
    }

    /**
     * Shows an error from any thread. With offerPreferences the dialog has a button to the
     * preference pages; with log the error also goes to the log.
     */
    public static void openError(final Shell shell, final String message, final Throwable t, final boolean offerPreferences,
            boolean log) {
        // Logging happens on the calling thread, before the dialog is queued.
        if (log)
            log(message, t);
        runOnUI(new Runnable() {
            public void run() {
                // The dialog shows the innermost cause's message, or message when there is no
                // cause or the cause has no message.
                String reason = t == null ? null : Throwables.getRootCause(t).getMessage();
                Status status = new Status(IStatus.ERROR, PLUGIN_ID, reason == null ? message : reason, t);
                ErrorDialog dialog = new ErrorDialog(shell, PRODUCT_NAME + " Error", message, status, IStatus.ERROR) {
                    @Override
                    protected void createButtonsForButtonBar(org.eclipse.swt.widgets.Composite parent) {
                        // The button exists only when a helper is set, so buttonPressed can use
                        // the helper without a null check.
                        if (offerPreferences && preferencesHelper != null)
                            createButton(parent, IDialogConstants.CLIENT_ID, "Preferences...", false);
                        super.createButtonsForButtonBar(parent);
                    }

                    @Override
                    protected void buttonPressed(int id) {
                        if (id == IDialogConstants.CLIENT_ID) {
                            // The error dialog closes before the preference dialog opens on the
                            // same shell.
                            close();
                            new PreferenceDialog(shell, preferencesHelper.getPreferenceManager()).open();
                        } else {
                            super.buttonPressed(id);
                        }
                    }
                };
                dialog.open();
            }
        });
    }

    public static void openWarning(final Shell shell, final String message) {
        runOnUI(new Runnable() {
            public void run() {
                MessageDialog.openWarning(shell, PRODUCT_NAME, message);
            }
        });
    }

    public static Shell getShell() {
        // An array lets the runnable hand the shell back. syncExec waits, so the value is set by
        // the return. It is null when no shell is active.
        final Shell[] shell = new Shell[1];
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                shell[0] = Display.getDefault().getActiveShell();
            }
        });
        return shell[0];
    }

    public static DebugWindow getDebugWindow() {
        return debugWindow;
    }

    /** Without a parent, so that it outlives the dialog. */
    public static DebugWindow createDebugWindow(Shell parent) {
        // A new window is made only when none exists, its shell was never created, or the shell
        // has been disposed.
        if (debugWindow == null || debugWindow.getShell() == null || debugWindow.getShell().isDisposed())
            debugWindow = new DebugWindow(null);
        return debugWindow;
    }

    /** Runs now on the UI thread, or later from any other thread, so a waiting UI cannot deadlock. */
    private static void runOnUI(Runnable runnable) {
        Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread())
            runnable.run();
        else
            display.asyncExec(runnable);
    }
}
