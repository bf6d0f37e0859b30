package com.welvitro.collaborator.ui.ide.tests;

import static com.welvitro.collaborator.ui.ide.tests.StandIn.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.collaborator.client.exceptions.CollabClientException;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.ui.editors.ReviewEditor;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;

import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class OpenReviewTest {
    /**
     * The id parameter's name is OPEN followed by "_ReviewId".
     */
    static final String OPEN = "com.welvitro.collaborator.ui.commands.OpenReview";
    static final String COLLAB = "com.welvitro.collaborator.ui.collabPerspective";

    @BeforeAll
    static void connect() {
        StandIn.connectAs("alice");
    }

    @AfterEach
    void reset() {
        PrefsHelper.getEclipsePrefsNode().put("reviewInEclipse", "true");
        PrefsHelper.getEclipsePrefsNode().put(PrefsHelper.SERVER_URL, StandIn.URL);
        StandIn.ui(() -> page().closeAllEditors(false));
    }

    /** A review of alice's with one file, on which bob logged a defect. */
    static int review(String title) throws Exception {
        JsonObject review = StandIn.call("alice", "POST", "api/reviews", "{\"title\":\"" + title + "\",\"participants\":[\"bob\"]}").getAsJsonObject();
        int id = review.get("id").getAsInt();
        String content = Base64.getEncoder().encodeToString("one\ntwo\n".getBytes());
        JsonObject withFile = StandIn.call("alice", "POST", "api/reviews/" + id + "/files",
                "{\"clientGuid\":\"x\",\"files\":[{\"path\":\"p/a.txt\",\"content\":\"" + content + "\"}]}").getAsJsonObject();
        // The version id for the defect is taken from files[0].versions[0].id in the upload's
        // response.
        int version = withFile.getAsJsonArray("files").get(0).getAsJsonObject().getAsJsonArray("versions").get(0).getAsJsonObject().get("id").getAsInt();
        StandIn.call("bob", "POST", "api/reviews/" + id + "/defects", "{\"versionId\":" + version + ",\"line\":2,\"text\":\"typo\"}");
        return id;
    }

    /**
     * Puts the window in the Resource perspective so that a later switch to COLLAB can be
     * observed.
     */
    static void resourcePerspective() throws Exception {
        StandIn.ui(() -> PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective",
                PlatformUI.getWorkbench().getActiveWorkbenchWindow()));
    }

    static Object open(int id) {
        return StandIn.ui(() -> {
            PlatformUIUtils.executeCommand(PlatformUI.getWorkbench(), OPEN, Collections.singletonMap(OPEN + "_ReviewId", id),
                    Collections.emptyList());
            // The result is always null.
            return null;
        });
    }

    /** Runs the command with the raw parameter value (null: none) and returns its failure. */
    static ExecutionException fail(String reviewId) {
        return StandIn.ui(() -> {
            Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(OPEN);
            try {
                // null builds the command with no parameters at all. Any other value goes in as
                // the raw string, so a value like "abc" reaches the handler unparsed.
                PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(reviewId == null ? new ParameterizedCommand(command, null)
                        : ParameterizedCommand.generateCommand(command, Map.of(OPEN + "_ReviewId", reviewId)), null);
            } catch (ExecutionException e) {
                return e;
            }
            return null;
        });
    }

    @Test
    public void opensReviewEditorAndSwitchesPerspectiveAsSet() throws Exception {
        int id = review("Editor");
        resourcePerspective();
        // With "never" the perspective stays put. After b.txt is added and the setting becomes
        // "always", reopening switches to COLLAB and the editor shows both files and bob's defect.
        PrefsHelper.getEclipsePrefsNode().put("switchPerspective", "never");
        open(id);
        assertEquals("org.eclipse.ui.resourcePerspective", StandIn.ui(() -> page().getPerspective().getId()));

        StandIn.call("alice", "POST", "api/reviews/" + id + "/files", "{\"files\":[{\"path\":\"p/b.txt\"}]}");
        PrefsHelper.getEclipsePrefsNode().put("switchPerspective", "always");
        open(id);
        assertEquals(COLLAB, StandIn.ui(() -> page().getPerspective().getId()));
        ReviewEditor editor = (ReviewEditor) StandIn.ui(() -> page().getActiveEditor());
        assertEquals("Review #" + id + ": Editor", StandIn.ui(() -> editor.getPartName()));
        assertEquals(2, editor.getReview().getFiles().size());
        assertEquals("typo", editor.getReview().getDefects().get(0).getText());
    }

    @Test
    public void promptStoresTheAnswer() throws Exception {
        int id = review("Prompt");
        resourcePerspective();
        PrefsHelper.getEclipsePrefsNode().remove("switchPerspective");
        // Runs open later because the confirm dialog is modal. Ticking "Remember my decision" and
        // answering Yes should store "always".
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> open(id));
        Shell dialog = StandIn.shell("Confirm Open Perspective");
        StandIn.ui(() -> {
            StandIn.press(dialog, "Remember my decision");
            StandIn.press(dialog, "Yes");
            return null;
        });
        assertTrue(StandIn.waitFor(() -> COLLAB.equals(StandIn.ui(() -> page().getPerspective().getId()))));
        assertEquals("always", PrefsHelper.getPrefs().getSwitchPerspective());
    }

    @Test
    public void opensReviewPageInBrowserWhenNotInEclipse() throws Exception {
        int id = review("Browser");
        PrefsHelper.getEclipsePrefsNode().put("reviewInEclipse", "false");
        open(id);
        // With reviewInEclipse false, the review page opens in an editor whose tooltip ends with
        // ui/review/<id>.
        assertTrue(StandIn.waitFor(() -> StandIn.ui(() -> page().getActiveEditor() != null
                && page().getActiveEditor().getEditorInput().getToolTipText().endsWith("ui/review/" + id))));
    }

    @Test
    public void badIdsUnknownReviewsAndStoppedServerEndInTheHandlersError() throws Exception {
        assertTrue(fail(null).getMessage().startsWith("No reviewId parameter"));
        assertTrue(fail("abc").getMessage().startsWith("Invalid reviewId parameter"));
        // With the browser path chosen, the unknown id 999999 fails with a CollabClientException
        // cause. A server on port 1 then fails with a connectivity exception.
        PrefsHelper.getEclipsePrefsNode().put("reviewInEclipse", "false");
        ExecutionException unknown = fail("999999");
        assertEquals("Error opening Review 999999", unknown.getMessage());
        assertInstanceOf(CollabClientException.class, unknown.getCause());
        PrefsHelper.getEclipsePrefsNode().put(PrefsHelper.SERVER_URL, "http://127.0.0.1:1/");
        assertInstanceOf(CollabClientServerConnectivityException.class, fail("1").getCause());
    }
}
