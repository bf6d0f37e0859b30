/*
 * Drives the Action Items view against the server that StandIn's call helper reaches. Each test
 * first creates reviews, notices or defects through that API as some user. It then shows the view,
 * or runs startup, and polls until the expected state appears. Widget access goes through ui, and
 * checks that depend on background work go through waitFor rather than asserting once. Tests share
 * the workbench page and the Eclipse preference node, so each test that sets a preference or opens
 * editors undoes that in a finally block.
 */
package com.welvitro.collaborator.ui.ide.tests;

import static com.welvitro.collaborator.ui.ide.tests.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.resources.DefectMarkerUtils;
import com.welvitro.collaborator.resources.ResourcesUtil;
import com.welvitro.collaborator.ui.editors.ReviewEditorInput;
import com.welvitro.collaborator.ui.ide.Startup;
import com.welvitro.collaborator.ui.ide.jobs.ClientActionItemsRefreshJob;
import com.welvitro.collaborator.ui.ide.views.ActionItemsView;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.junit.jupiter.api.Test;

public class ActionItemsTest {
    /**
     * If the view is already open, showView brings the existing instance forward rather than
     * making a second one, so callers that need a fresh view call hide first.
     */
    private static ActionItemsView show() {
        return ui(() -> (ActionItemsView) page().showView(ActionItemsView.ID));
    }

    /**
     * Hides the view only when the page has a reference to it, so calling hide while the view is
     * closed does nothing.
     */
    private static void hide() {
        ui(() -> {
            if (page().findViewReference(ActionItemsView.ID) != null)
                page().hideView(page().findViewReference(ActionItemsView.ID));
            return null;
        });
    }

    /**
     * True once the content description equals summary exactly. False means waitFor gave up, for
     * example while the view still reads an older count such as "1 Urgent out of 2 Action Items"
     * when 3 are expected.
     */
    private static boolean reads(ActionItemsView view, String summary) throws Exception {
        return waitFor(() -> summary.equals(ui(view::getContentDescription)));
    }

    /**
     * Relies on the view registering its TableViewer as the site's selection provider; any other
     * provider fails the cast.
     */
    private static Table table(ActionItemsView view) {
        return ((TableViewer) view.getSite().getSelectionProvider()).getTable();
    }

    /**
     * Each matching item replaces the previous selection, so when several start with text the last
     * one stays selected. DefaultSelection, the open event, is sent even if nothing matched.
     */
    private static void open(ActionItemsView view, String text) {
        ui(() -> {
            for (TableItem item : table(view).getItems()) {
                if (item.getText().startsWith(text))
                    table(view).setSelection(item);
            }
            table(view).notifyListeners(SWT.DefaultSelection, new Event());
            return null;
        });
    }

    /**
     * json is spliced in right after the title, so it must be empty or begin with a comma, as in
     * ",\"participants\":[\"aa-list\"]". The review's id is read from the response's id field.
     */
    private static int review(String user, String json) throws Exception {
        return call(user, "POST", "api/reviews", "{\"title\":\"t\"" + json + "}").getAsJsonObject().get("id").getAsInt();
    }

    @Test
    public void listsAndRefreshesItems() throws Exception {
        // aa-list owns one review and takes part in one of aa-x's, which makes 2 items with 1
        // urgent. A notice from aa-x then makes a third, which only shows after the refresh action
        // runs.
        connectAs("aa-list");
        int id = review("aa-list", "");
        review("aa-x", ",\"participants\":[\"aa-list\"]");
        hide();
        ActionItemsView view = show();
        assertTrue(reads(view, "1 Urgent out of 2 Action Items"));
        // An own review with no reviewers yet reads "Review #<id>: t - waiting for reviewers"; for
        // id 7 that is "Review #7: t - waiting for reviewers".
        assertTrue(ui(() -> Arrays.stream(table(view).getItems()).anyMatch(i -> i.getText().equals("Review #" + id + ": t - waiting for reviewers"))));
        call("aa-x", "POST", "api/notices", "{\"user\":\"aa-list\",\"text\":\"hello\"}");
        // Runs the first toolbar contribution's action directly instead of clicking a widget; the
        // cast requires that item to be an ActionContributionItem.
        ui(() -> {
            ((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().getItems()[0]).getAction().run();
            return null;
        });
        assertTrue(reads(view, "1 Urgent out of 3 Action Items"));
    }

    @Test
    public void opensItemsAndShowsErrors() throws Exception {
        connectAs("aa-open");
        // switchPerspective "never" keeps the review editor from changing perspective.
        // browser-choice 0 selects the workbench's internal browser, so the notice opens as an
        // editor that the page can find.
        PrefsHelper.getEclipsePrefsNode().put("switchPerspective", "never");
        InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").putInt("browser-choice", 0);
        int id = review("aa-open", "");
        call("aa-x", "POST", "api/notices", "{\"user\":\"aa-open\",\"text\":\"note\"}");
        ActionItemsView view = show();
        try {
            // With only an own review and one notice, none of the 2 items is urgent.
            assertTrue(reads(view, "0 Urgent out of 2 Action Items"));
            open(view, "Review #");
            assertTrue(waitFor(() -> ui(() -> page().findEditor(new ReviewEditorInput(id))) != null));
            open(view, "note");
            assertTrue(waitFor(() -> ui(() -> Arrays.stream(page().getEditorReferences()).anyMatch(r -> r.getId().equals("org.eclipse.ui.browser.editor")))));
            // Pointing the server URL at port 1 of localhost makes the next load fail to connect.
            // The view should then show its error label, the first child of the table's parent.
            PrefsHelper.getEclipsePrefsNode().put(PrefsHelper.SERVER_URL, "http://127.0.0.1:1/");
            // The label is looked up once; waitFor then polls only its visibility and text.
            Label error = ui(() -> (Label) table(view).getParent().getChildren()[0]);
            assertTrue(waitFor(() -> ui(() -> error.isVisible() && error.getText().startsWith("An error happened"))));
        } finally {
            PrefsHelper.getEclipsePrefsNode().remove("switchPerspective");
            InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").remove("browser-choice");
            // connectAs runs again after the server URL was changed, and editors are closed
            // without saving so later tests start from an empty page.
            connectAs("aa-open");
            ui(() -> page().closeAllEditors(false));
        }
    }

    @Test
    public void startupMarksFilesUnderReview() throws Exception {
        connectAs("aa-start");
        hide();
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("aaStart");
        project.create(null);
        project.open(null);
        IFile file = project.getFile("a.txt");
        file.create(new ByteArrayInputStream("one\ntwo\n".getBytes()), true, null);
        int id = review("aa-start", "");
        // The upload carries this client's GUID and the file's absolute location along with the
        // content. The version id is taken from files[0].versions[0].id in the response.
        int version = call("aa-start", "POST", "api/reviews/" + id + "/files", "{\"clientGuid\":\"" + PrefsHelper.getPrefs().getClientGuid()
                + "\",\"files\":[{\"path\":\"a.txt\",\"localPath\":\"" + file.getLocation() + "\",\"content\":\"b25lCnR3bwo=\"}]}")
                .getAsJsonObject().getAsJsonArray("files").get(0).getAsJsonObject().getAsJsonArray("versions").get(0).getAsJsonObject().get("id").getAsInt();
        call("aa-x", "POST", "api/reviews/" + id + "/defects", "{\"versionId\":" + version + ",\"line\":2,\"text\":\"fix me\"}");
        try {
            new Startup().earlyStartup();
            // Depth 0 with includeSubtypes false counts only markers of exactly MARKER_TYPE on the
            // file itself.
            assertTrue(waitFor(() -> ui(() -> file.findMarkers(DefectMarkerUtils.MARKER_TYPE, false, 0).length == 1)));
            IMarker marker = file.findMarkers(DefectMarkerUtils.MARKER_TYPE, false, 0)[0];
            assertEquals(2, marker.getAttribute(IMarker.LINE_NUMBER, 0));
            assertEquals("fix me", marker.getAttribute(IMarker.MESSAGE, ""));
            assertNotNull(file.getSessionProperty(ResourcesUtil.UNDER_REVIEW));
            // The checks after turning backgroundRefresh off do not poll, so the markers and the
            // session property must already be gone by the time putBoolean returns.
            PrefsHelper.getEclipsePrefsNode().putBoolean("backgroundRefresh", false);
            assertEquals(0, file.findMarkers(DefectMarkerUtils.MARKER_TYPE, false, 0).length);
            assertNull(file.getSessionProperty(ResourcesUtil.UNDER_REVIEW));
        } finally {
            PrefsHelper.getEclipsePrefsNode().remove("backgroundRefresh");
            project.delete(true, null);
        }
    }

    @Test
    public void refreshesWhileDecoratingOrViewVisible() throws Exception {
        hide();
        PrefsHelper.getEclipsePrefsNode().putBoolean("backgroundRefresh", false);
        try {
            // With background refresh off and the view hidden, the job should not reschedule
            // itself; showing the view alone must turn rescheduling back on.
            assertFalse(ClientActionItemsRefreshJob.INSTANCE.shouldReschedule());
            show();
            assertTrue(ClientActionItemsRefreshJob.INSTANCE.shouldReschedule());
        } finally {
            PrefsHelper.getEclipsePrefsNode().remove("backgroundRefresh");
            hide();
        }
    }
}
