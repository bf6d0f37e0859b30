package com.welvitro.collaborator.ui.ide.tests;

import static com.welvitro.collaborator.ui.ide.tests.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welvitro.ccollab.datamodel.client.LineLocator;
import com.welvitro.ccollab.datamodel.client.impl.*;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.resources.LocatorMapper;
import com.welvitro.collaborator.ui.ErrorUI;
import com.welvitro.collaborator.ui.ide.review.compare.CompareModel;
import com.welvitro.collaborator.ui.review.IConversationContext;
import com.welvitro.collaborator.ui.review.compare.*;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;

import java.io.ByteArrayInputStream;
import java.util.*;
import java.util.List;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.*;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.junit.jupiter.api.*;

public class CompareEditorTest {
    static final String V1 = "a\nb\nc\nd\ne\nf\n", V2 = "a\nB\nc\nd\ne\nf\n";
    static DMReviewSummary review;
    static IWorkbenchPage page;

    /**
     * Builds one file entry under c/ with Base64 content and a leading comma so it can follow
     * another entry. The single-file upload drops that comma with substring(1).
     */
    static String file(String path, String content) {
        return ",{\"path\":\"c/" + path + "\",\"content\":\"" + Base64.getEncoder().encodeToString(content.getBytes()) + "\"}";
    }

    @BeforeAll
    static void review() throws Exception {
        connectAs("carol");
        int id = call("carol", "POST", "api/reviews", "{\"title\":\"area c\"}").getAsJsonObject().get("id").getAsInt();
        String api = "api/reviews/" + id;
        // The first upload adds, in order, the review page URL, a.txt, b.txt and c.png, and the
        // tests read them as file(0) to file(3). The second upload adds V2 as a.txt's next
        // version.
        call("carol", "POST", api + "/files", "{\"files\":[{\"url\":\"" + URL + "ui/review/" + id + "\"}" + file("a.txt", V1) + file("b.txt", "x") + file("c.png", "p") + "]}");
        call("carol", "POST", api + "/files", "{\"files\":[" + file("a.txt", V2).substring(1) + "]}");
        // at holds the JSON shared by the defect and the comment, ending in "line":, which each
        // call completes with a number and a closing brace.
        String at = "{\"versionId\":" + JsonAPIHandler.getReviewSummary(id).getFiles().get(1).getLatestVersionId() + ",\"text\":\"t\",\"line\":";
        call("bob", "POST", api + "/defects", at + "4}");
        call("bob", "POST", api + "/comments", at + "5}");
        // Reloaded after the defect and comment so that both appear among the summary's
        // conversations.
        review = JsonAPIHandler.getReviewSummary(id);
        page = ui(StandIn::page);
    }

    @AfterEach
    void close() {
        connectAs("carol");
        run(() -> page.closeAllEditors(false));
    }

    @AfterAll
    static void deleteProject() throws Exception {
        ResourcesPlugin.getWorkspace().getRoot().getProject("areaC").delete(true, null);
    }

    static void run(Runnable runnable) {
        ui(() -> {
            runnable.run();
            return null;
        });
    }

    static DMReviewFile file(int index) {
        return review.getFiles().get(index);
    }

    static IEditorPart editor() {
        return ui(page::getActiveEditor);
    }

    /**
     * Fails the assert if the active editor never changes. The returned viewer is null when the
     * editor ends in an error.
     */
    static ICompareViewer open(String command, Object selection) throws Exception {
        IEditorPart before = editor();
        ui(() -> {
            PlatformUIUtils.executeCommand(PlatformUI.getWorkbench(), "com.welvitro.collaborator.ui.commands." + command, Map.of(), List.of(selection));
            return null;
        });
        assertTrue(waitFor(() -> editor() != before));
        return viewer(editor());
    }

    static ICompareViewer viewer(IEditorPart editor) throws Exception {
        // Waits for either the compare viewer or any ErrorUI in the window, ignores the wait's
        // result, and reads once. A null return therefore means an error was shown or the wait ran
        // out.
        waitFor(() -> viewerNow(editor) != null || !find(page.getWorkbenchWindow().getShell(), ErrorUI.class).isEmpty());
        return viewerNow(editor);
    }

    static ICompareViewer viewerNow(IEditorPart editor) {
        // The compare viewer comes from the editor input's IConversationContext adapter.
        return ui(() -> (ICompareViewer) editor.getEditorInput().getAdapter(IConversationContext.class));
    }

    static <T extends Control> List<T> find(Control control, Class<T> type) {
        return ui(() -> StandIn.find(control, type));
    }

    static String error() {
        // Takes the first child of the first ErrorUI found as its message label.
        return ui(() -> ((Label) find(page.getWorkbenchWindow().getShell(), ErrorUI.class).get(0).getChildren()[0]).getText());
    }

    static StyledText text(ICompareViewer viewer, int side) {
        // side indexes the StyledText controls under the viewer's control; the tests expect index
        // 1 to show V2 and index 2 to show V1.
        return find(viewer.getViewer().getControl(), StyledText.class).get(side);
    }

    static boolean at(ICompareViewer viewer, int line) throws Exception {
        // at(viewer, 4) holds once the viewer's current locator equals LineLocator(4).
        return waitFor(() -> new LineLocator(line).equals(ui(viewer::getCurrentLocator)));
    }

    static ByteArrayInputStream in(String text) {
        // Maps null to a null stream so that contentsEqual can be tried with missing content.
        return text == null ? null : new ByteArrayInputStream(text.getBytes());
    }

    /**
     * Makes areaC if needed and recreates name with V2 on every call, so each test starts from a
     * copy equal to a.txt's latest version.
     */
    static IFile local(String name) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("areaC");
        if (!project.exists())
            project.create(null);
        project.open(null);
        IFile file = project.getFile(name);
        file.delete(true, null);
        file.create(in(V2), true, null);
        return file;
    }

    @Test
    void reviewFileShowsBothVersions() throws Exception {
        ICompareViewer viewer = open("OpenReviewSummaryFile", file(1));
        CompareEditorInput input = (CompareEditorInput) editor().getEditorInput();
        List<String> titles = List.of(file(1).getVersions().get(0).getTitle(), file(1).getVersions().get(1).getTitle());
        // The title is the file name, and the left and right labels are the titles of versions 0
        // and 1, in that order.
        assertEquals(List.of("a.txt", titles), List.of(input.getTitle(), List.of(input.getCompareConfiguration().getLeftLabel(null), input.getCompareConfiguration().getRightLabel(null))));
        assertTrue(waitFor(() -> ui(() -> text(viewer, 1).getText().equals(V2) && text(viewer, 2).getText().equals(V1))));
        // b.txt has a single version, so its compare input has only a left side.
        ICompareInput added = (ICompareInput) open("OpenReviewSummaryFile", file(2)).getViewer().getInput();
        assertTrue(added.getLeft() != null && added.getRight() == null);
    }

    @Test
    void defectAndConversationOpenAtTheirLines() throws Exception {
        assertTrue(at(open("OpenDefectLogEntry", review.getDefects().get(0)), 4));
        IEditorPart defect = editor();
        IViewPart view = ui(() -> page.showView("com.welvitro.collaborator.ui.views.ConversationsView"));
        org.eclipse.swt.widgets.List list = ((ListViewer) view.getSite().getSelectionProvider()).getList();
        assertTrue(waitFor(() -> ui(list::getItemCount) == 2));
        run(() -> {
            list.setSelection(list.getItem(0).startsWith("Line 5") ? 0 : 1);
            list.notifyListeners(SWT.DefaultSelection, new Event());
        });
        assertTrue(waitFor(() -> editor() != defect));
        assertTrue(at(viewer(editor()), 5));
        // b.txt has no conversations, so the view's list empties.
        open("OpenReviewSummaryFile", file(2));
        assertTrue(waitFor(() -> ui(list::getItemCount) == 0));
        call("bob", "POST", "api/reviews/" + review.getId() + "/comments", "{\"versionId\":" + file(1).getLatestVersionId() + ",\"line\":1,\"text\":\"new\"}");
        run(() -> page.activate(defect)); // turning to the editor loads its review file again
        assertTrue(waitFor(() -> ui(list::getItemCount) == 3));
        run(() -> page.hideView(view));
    }

    @Test
    void localFileIsComparedEditedAndWatched() throws Exception {
        IFile local = local("a.txt");
        ICompareViewer server = open("OpenReviewSummaryFile", file(1));
        IEditorPart editor = editor();
        // The first CCombo beside the viewer picks the after side; choosing "Local File..." opens
        // a modal file dialog, hence asyncExec.
        CCombo after = find(ui(server.getViewer().getControl()::getParent), CCombo.class).get(0);
        Display.getDefault().asyncExec(() -> {
            after.select(after.indexOf("Local File..."));
            after.notifyListeners(SWT.Selection, new Event());
        });
        Thread.sleep(1000); // polling from here would hold back the combo's post selection
        Button ok = find(shell("Select local file"), Button.class).stream().filter(b -> ui(b::getText).equals("OK")).findFirst().get();
        assertTrue(waitFor(() -> ui(ok::isEnabled)));
        run(() -> ok.notifyListeners(SWT.Selection, new Event()));
        // A new viewer adapter shows that the local file now fills one side.
        assertTrue(waitFor(() -> viewerNow(editor) != server));
        ICompareViewer viewer = viewer(editor);
        // The notice is the third child of the top-right composite of the viewer's ViewForm. It
        // stays empty while the local file equals V2 and gains text once the file differs.
        Label notice = ui(() -> (Label) ((Composite) ((ViewForm) viewer.getViewer().getControl().getParent()).getTopRight()).getChildren()[2]);
        assertEquals("", ui(notice::getText));
        run(() -> {
            // Inserting "x\n" at offset 0 of side 1 and saving through the editor writes "x\n"
            // followed by V2 to the local file.
            text(viewer, 1).replaceTextRange(0, 0, "x\n");
            editor.doSave(null);
        });
        assertTrue(waitFor(() -> !ui(notice::getText).isEmpty()));
        assertEquals("x\n" + V2, new String(local.getContents(true).readAllBytes()));
        local.setContents(in(V2), true, false, null);
        assertTrue(waitFor(() -> ui(notice::getText).isEmpty()));
    }

    @Test
    void unsupportedUrlAndOfflineVersions() throws Exception {
        // c.png is refused with an error, file(0) opens the review page in a Browser, and a server
        // on port 1 gives a connection error.
        assertNull(open("OpenReviewSummaryFile", file(3)));
        assertTrue(error().contains("does not support reviews of image files"));
        close();
        ICompareViewer url = open("OpenReviewSummaryFile", file(0));
        assertTrue(waitFor(() -> ui(((Browser) url.getViewer().getControl())::getText).contains("area c")));
        close();
        PrefsHelper.getEclipsePrefsNode().put(PrefsHelper.SERVER_URL, "http://127.0.0.1:1/");
        assertNull(open("OpenReviewSummaryFile", file(1)));
        assertTrue(error().startsWith("Could not connect to server"));
    }

    @Test
    void contentsEqual() throws Exception {
        var version = file(2).getVersions().get(0);
        // The anonymous subclass only exposes the protected contentsEqual; both sides use the same
        // version.
        var model = new CompareModel(null, null, null, version, null, version, null) {
            boolean equal(String after, String before) throws Exception {
                return contentsEqual(in(after), in(before));
            }
        };
        assertTrue(model.equal(null, null) && model.equal("ab", "ab"));
        // Content versus null differs in either order, and a prefix such as "a" against "ab"
        // differs.
        assertFalse(model.equal("ab", null) || model.equal(null, "ab") || model.equal("ab", "ac") || model.equal("a", "ab"));
    }

    @Test
    void conversationsFollowTheLocalFile() throws Exception {
        IFile local = local("mapped.txt");
        // local holds V2, and the assert expects no difference from version 0's MD5.
        LocatorMapper mapper = new LocatorMapper(local, file(1).getId());
        String md5 = file(1).getVersions().get(0).getContentMd5();
        assertFalse(mapper.isDifferentFromVersion(0, md5, null));
        local.setContents(in("new\na\nB\nc\nX\nY\ne\nf\n"), true, false, null);
        assertTrue(mapper.isDifferentFromVersion(0, md5, null));
        assertEquals(Set.of(new LineLocator(5), new LineLocator(7)), new HashSet<>(mapper.promoteToFile(file(1).getConversations(), null).values()));
    }
}
