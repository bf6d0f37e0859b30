/*
 * Eclipse workbench helpers that open a Collaborator review, either in the in-IDE review editor or
 * in a workbench browser tab, depending on a preference. openReview does its work on the SWT UI
 * thread through syncExec. On the editor path it calls showPerspective before opening the editor;
 * on the browser path it fetches the review summary and calls openInBrowser. Failures are returned
 * to the caller rather than shown. showPerspective reads the switch-perspective preference and may
 * prompt the user, giving the dialog the plugin's instance preference store and the
 * "switchPerspective" key.
 */
package com.welvitro.collaborator.ui.ide;

import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.ccollab.datamodel.client.NoLicenseAvailableException;
import com.welvitro.ccollab.datamodel.client.impl.DMReviewSummary;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.client.exceptions.CollabClientException;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.editors.ReviewEditorInput;
import com.welvitro.collections.ClosureReturn;
import com.welvitro.util.SmartBearUtils;

import java.net.URL;
import java.text.ParseException;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Eclipse specific extensions to CollaboratorUI
 */
public enum CollaboratorIDEUI {
    /**
     * No constants are declared, so the enum serves only as a non-instantiable holder for the
     * static helpers and IDs.
     */
    ;

    public static final String ID = "com.welvitro.collaborator.ui.ide";
    public final static String DECORATOR_ID = "com.welvitro.collaborator.ui.ide.reviewdecorator";

    /**
     * Shows the action items view in the active page. syncExec lets a non-UI thread call this and
     * wait for it to finish. A failure to create the view is logged, not thrown.
     */
    public static void showActionItemsView() {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                final IWorkbenchPage page = window.getActivePage();

                try {
                    page.showView("com.welvitro.collaborator.ui.views.ActionItemsView");
                } catch (PartInitException e) {
                    CollaboratorUI.log("Could not show action items view", e);
                }
            }
        });

    }

    /**
     * Blocks until the UI thread has made the attempt and then returns the Throwable recorded in
     * it, so the caller decides how to report it.
     */
    public static Throwable openReview(final IWorkbenchWindow window, final int reviewId) {
        // Carries a failure out of the anonymous Runnable, whose run method can neither return a
        // value nor throw checked exceptions.
        final ClosureReturn<Throwable> error = new ClosureReturn<Throwable>();
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // A true preference keeps the review in the IDE editor; false opens the web page
                // for the review instead.
                if (PrefsHelper.getPrefs().getReviewInEclipse()) {
                    // The perspective question is settled before the editor opens, so the editor
                    // appears in whichever perspective results.
                    showPerspective();

                    ReviewEditorInput reviewEditorInput = new ReviewEditorInput(reviewId);
                    try {
                        IWorkbenchPage activePage = window.getActivePage();
                        // When the window has no active page, the first of its pages is used
                        // instead.
                        if (activePage == null) {
                            activePage = SmartBearUtils.getFirstObject(window.getPages());
                        }

                        activePage.openEditor(reviewEditorInput, "com.welvitro.collaborator.ui.editors.ReviewEditor");

                    } catch (PartInitException e) {
                        error.set(e);
                    }
                } else {
                    // The browser path needs the review summary from the server to build the URL.
                    // Each failure kind is recorded, and the early return skips the browser.
                    DMReviewSummary reviewSummary;
                    try {
                        reviewSummary = JsonAPIHandler.getReviewSummary(reviewId);
                    } catch (CollabClientServerConnectivityException e) {
                        error.set(e);
                        return;
                    } catch (NoLicenseAvailableException e) {
                        error.set(e);
                        return;
                    } catch (ParseException e) {
                        error.set(e);
                        return;
                    } catch (CollabClientException e) {
                        error.set(e);
                        return;
                    }
                    openInBrowser(Collaborator.getUrl(reviewSummary));
                }
            }
        });
        return error.get();
    }


    /**
     * Opens the URL in an internal workbench browser that is shown as an editor. The URL string is
     * the browser id, so opening the same URL again reuses the browser created for it. A failure
     * shows an error dialog instead of throwing. Inside openReview this runs on the UI thread.
     */
    static public void openInBrowser(URL url) {
        IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();

        try {
            IWebBrowser browser = browserSupport.createBrowser(IWorkbenchBrowserSupport.AS_EDITOR, url.toString(),
                    "Collaborator", null);
            browser.openURL(url);
        } catch (PartInitException e) {
            CollaboratorUI.openError(CollaboratorUI.getShell(), "Error opening browser for " + url, e, false, false);
        }
    }

    /**
     * Switches the active window to the Collaborator perspective unless it already shows it. A
     * null or "prompt" preference asks the user, "always" switches, and any other value leaves the
     * perspective as it is. It may open a dialog, so it must run on the UI thread.
     */
    public static void showPerspective() {
        // see if we are currently using the collab perspective already
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
        // The comparison is by perspective id; if the active page already shows the collab
        // perspective, the method returns without reading preferences or prompting.
        if ("com.welvitro.collaborator.ui.collabPerspective".equals(activeWorkbenchWindow.getActivePage().getPerspective().getId()))
            return;

        // if not ask if the user wants to switch
        boolean showPerspective;

        final String switchPreference = PrefsHelper.getPrefs().getSwitchPerspective();

        if (switchPreference == null || "prompt".equals(switchPreference)) {
            // open the preference store for the plugin
            final IPreferenceStore prefStore = new ScopedPreferenceStore(new InstanceScope(),
                    "com.welvitro.collaborator");

            // prompt to open the perspective
            MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(activeWorkbenchWindow.getShell(),
                    "Confirm Open Perspective",
                    "The Collaborator Review Editor is associated with the Collaborator Perspective.  Do you want to open that perspective now?",
                    null, false, prefStore, "switchPerspective");
            // Only the Yes button switches; answering No or closing the dialog leaves the
            // perspective unchanged.
            showPerspective = (dialog.getReturnCode() == IDialogConstants.YES_ID);
        } else {
            // get the preference value
            showPerspective = "always".equals(switchPreference);
        }

        if (showPerspective) {
            try {
                // A failure to switch is only logged, and openReview still goes on to open the
                // editor.
                workbench.showPerspective("com.welvitro.collaborator.ui.collabPerspective", activeWorkbenchWindow);
            } catch (WorkbenchException e) {
                CollaboratorUI.log("Couldn't open " + Product.current.getProductName() + " perspective", e);
            }
        }
    }

    /**
     * Takes the shell of the active workbench window, so a window must be active.
     */
    public static Shell getDefaultShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }
}
