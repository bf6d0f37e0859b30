package com.welvitro.collaborator.ui.ide.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.welvitro.ccollab.datamodel.client.impl.DMReviewSummary;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.ide.CollaboratorIDEUI;
import com.welvitro.collaborator.ui.ide.preferences.IDEPreferencePage;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class PreferencesTest {
    /**
     * Page id of the server connection page; one test opens it directly and also expects to find
     * it as a child of the IDE page.
     */
    static final String SERVER_PAGE = "com.welvitro.collaborator.ui.ide.preferences.ServerConnectionPage";

    @BeforeAll
    static void connect() {
        // Runs once before all tests; a test that switches users calls connectAs again afterwards
        // to return to alice.
        StandIn.connectAs("alice");
    }

    /** Opens the preferences at the page and returns the dialog's shell. */
    static Shell open(String pageId) throws InterruptedException {
        // Uses asyncExec rather than syncExec, so this thread is not held while the dialog runs on
        // the UI thread and can go on to wait for its shell.
        Display.getDefault().asyncExec(() -> PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null).open());
        return StandIn.shell("Preferences");
    }

    static Button button(Shell shell, String text) {
        // Matches the whole label after dropping mnemonic marks, so "Apply and Close" finds "Apply
        // and &Close"; get() throws when no button matches. When called inside another StandIn.ui,
        // the nested syncExec runs at once on the UI thread.
        return StandIn.ui(() -> StandIn.find(shell, Button.class).stream().filter(b -> text.equals(b.getText().replace("&", ""))).findFirst().get());
    }

    @Test
    public void pageStoresFieldsAndRefusesAnOutOfRangeInterval() throws Exception {
        Shell shell = open(IDEPreferencePage.ID);
        Text interval = StandIn.ui(() -> {
            // The text field is found through its label: it is the control right after the label
            // among the parent's children, so anything placed between them would break this
            // lookup.
            Label label = StandIn.find(shell, Label.class).stream().filter(l -> l.getText().startsWith("Refresh interval")).findFirst().get();
            List<Control> row = Arrays.asList(label.getParent().getChildren());
            return (Text) row.get(row.indexOf(label) + 1);
        });
        StandIn.ui(() -> {
            interval.setText("0");
            // Fires a key-up event by hand so that listeners reacting to typing run after setText.
            interval.notifyListeners(SWT.KeyUp, new Event());
            // press toggles check boxes, so this flips the editor option; the later assertion that
            // the option reads false relies on it starting out true.
            StandIn.press(shell, "Open Reviews in Eclipse Editor");
            return null;
        });
        // An interval of 0 is out of range, so the page must disable Apply and Close.
        assertFalse(StandIn.ui(() -> button(shell, "Apply and Close").isEnabled()));
        StandIn.ui(() -> {
            interval.setText("7");
            interval.notifyListeners(SWT.KeyUp, new Event());
            StandIn.press(shell, "Apply and Close");
            return null;
        });
        // The value 7 is accepted and saved, and the toggled check box is saved as false.
        assertEquals(7, PrefsHelper.getPrefs().getRefreshInterval());
        assertFalse(PrefsHelper.getPrefs().getReviewInEclipse());
        // Puts both preferences back for the other tests: the editor option to true, and the
        // interval to its default by removing the key.
        PrefsHelper.getEclipsePrefsNode().put("reviewInEclipse", "true");
        PrefsHelper.getEclipsePrefsNode().remove(PrefsHelper.REFRESH_INTERVAL);
    }

    @Test
    public void cacheLineCountsDownloadedContentAndClearEmptiesIt() throws Exception {
        JsonObject review = StandIn.call("alice", "POST", "api/reviews", "{\"title\":\"Cache\"}").getAsJsonObject();
        int id = review.get("id").getAsInt();
        // Holds 2048 zero bytes, Base64-encoded for the JSON body; both files get this same
        // content.
        String content = Base64.getEncoder().encodeToString(new byte[2048]);
        StandIn.call("alice", "POST", "api/reviews/" + id + "/files", "{\"files\":[{\"path\":\"p/b.bin\",\"content\":\"" + content + "\"},{\"path\":\"p/c.bin\",\"content\":\"" + content + "\"}]}");
        DMReviewSummary summary = JsonAPIHandler.getReviewSummary(id);
        // The cache is emptied first so that the label counts only the two downloads below.
        Collaborator.getContentManager().clearCache(new NullProgressMonitor());
        for (int i = 0; i < 2; i++)
            Collaborator.getContentManager().getContent(summary.getFiles().get(i).getVersions().get(0), new NullProgressMonitor());

        Shell shell = open(IDEPreferencePage.ID);
        Label cache = StandIn.ui(() -> StandIn.find(shell, Label.class).stream().filter(l -> l.getText().startsWith("File Content Cache")).findFirst().get());
        // Two files with identical content are expected to show as one cached file of 2048 bytes,
        // which is 2 KB.
        assertEquals("File Content Cache: 1 files, 2 KB", StandIn.ui(() -> cache.getText()));
        StandIn.ui(() -> {
            StandIn.press(shell, "Clear");
            return null;
        });
        // The cache clears in the background, so the label is polled for up to 20 seconds; an
        // empty cache is shown in bytes, not KB.
        assertTrue(StandIn.waitFor(() -> StandIn.ui(() -> cache.getText()).equals("File Content Cache: 0 files, 0 bytes")));
        assertFalse(StandIn.ui(() -> button(shell, "Clear").isEnabled()));
        Display.getDefault().syncExec(shell::close);
    }

    @Test
    public void captureDebuggingLogShowsLogLinesUntilClosed() throws Exception {
        Shell shell = open(IDEPreferencePage.ID);
        StandIn.ui(() -> {
            StandIn.press(shell, "Capture Debugging Log");
            return null;
        });
        Shell log = StandIn.shell("Debugging Log");
        // The log window opens at half the height of the display's client area; for example, a
        // client area 1000 pixels high gives a window 500 pixels high.
        assertEquals(StandIn.ui(() -> Display.getDefault().getClientArea().height / 2), StandIn.ui(() -> log.getSize().y));
        // While the log window is open, capturing again is not offered.
        assertFalse(StandIn.ui(() -> button(shell, "Capture Debugging Log").isEnabled()));
        // Closing the preferences leaves the log window open and still capturing.
        Display.getDefault().syncExec(shell::close);
        CollaboratorUI.log("a line for the debugging log", null);
        JsonAPIHandler.getOpenReviews();
        // (?s) lets .* cross line breaks; the log must hold the logged message and then the
        // request line with method, full URL, escaped query and status 200, in that order.
        assertTrue(StandIn.waitFor(() -> StandIn.ui(() -> StandIn.find(log, Text.class).get(0).getText())
                .matches("(?s).*a line for the debugging log.*GET " + StandIn.URL + "api/reviews\\?open=true: 200.*")));
        Display.getDefault().syncExec(log::close);
    }

    @Test
    public void serverConnectionIsStoredAndUsedAndErrorsOfferThePreferences() throws Exception {
        // dora owns a review, so finding it among the open reviews later shows that the stored
        // user is the one in use.
        StandIn.call("dora", "POST", "api/reviews", "{\"title\":\"Dora's\"}");
        Shell shell = open(SERVER_PAGE);
        StandIn.ui(() -> {
            List<Text> texts = StandIn.find(shell, Text.class);
            // The page's last three text fields are taken as URL, user and password, in the order
            // that find visits them.
            texts.get(texts.size() - 3).setText(StandIn.URL);
            texts.get(texts.size() - 2).setText("dora");
            texts.get(texts.size() - 1).setText("secret");
            StandIn.press(shell, "Apply and Close");
            return null;
        });
        assertEquals("secret", PrefsHelper.getPrefs().getPassword());
        // The first open review is dora's, so the client now talks to the server as dora with the
        // stored values.
        assertTrue(JsonAPIHandler.getOpenReviews().get(0).getDisplayText().endsWith(": Dora's"));
        StandIn.connectAs("alice");

        // With automated mode off, JFace error dialogs really open instead of returning at once,
        // so the error shell can be found.
        ErrorDialog.AUTOMATED_MODE = false;
        Display.getDefault().asyncExec(() -> CollaboratorUI.openError(null, "It failed", new Exception("cause"), true, false));
        Shell error = StandIn.shell("Collaborator Error");
        // Pressing Preferences... opens a dialog on the UI thread, so it is posted with asyncExec,
        // as in open.
        Display.getDefault().asyncExec(() -> StandIn.press(error, "Preferences..."));
        Shell preferences = StandIn.shell("Preferences");
        // A JFace window stores itself as its shell's data, which gives the PreferenceDialog
        // behind the shell.
        PreferenceDialog dialog = (PreferenceDialog) StandIn.ui(() -> preferences.getData());
        IPreferenceNode root = StandIn.ui(() -> dialog.getPreferenceManager().getRootSubNodes()[0]);
        // The dialog offered from the error has the IDE page as its first root and the server page
        // beneath it.
        assertEquals(IDEPreferencePage.ID, root.getId());
        assertNotNull(root.findSubNode(SERVER_PAGE));
        Display.getDefault().syncExec(preferences::close);
    }

    @Test
    public void perspectiveHasConversationsLeftAndActionItemsBelow() throws Exception {
        PrefsHelper.getEclipsePrefsNode().put("switchPerspective", "always");
        StandIn.ui(() -> {
            CollaboratorIDEUI.showPerspective();
            CollaboratorIDEUI.showActionItemsView();
            return null;
        });
        IWorkbenchPage page = StandIn.ui(StandIn::page);
        assertEquals("com.welvitro.collaborator.ui.collabPerspective", StandIn.ui(() -> page.getPerspective().getId()));
        assertTrue(StandIn.ui(() -> page.isPartVisible(page.findView("com.welvitro.collaborator.ui.views.ActionItemsView"))));
        Point conversations = StandIn.ui(() -> folder("Conversations"));
        Point actionItems = StandIn.ui(() -> folder("Action Items"));
        // The Conversations folder must lie above and to the left of the Action Items folder,
        // comparing their top-left corners in display coordinates.
        assertTrue(conversations.x < actionItems.x && conversations.y < actionItems.y);
    }

    /** Where the tab folder that shows the tab lies on the display. */
    static Point folder(String tab) {
        // Must run on the UI thread; it searches only the active workbench window.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        for (CTabFolder folder : StandIn.find(shell, CTabFolder.class)) {
            for (CTabItem item : folder.getItems()) {
                if (tab.equals(item.getText()))
                    return folder.toDisplay(0, 0);
            }
        }
        // No folder shows the tab; a caller that compares the result would then throw a
        // NullPointerException.
        return null;
    }
}
