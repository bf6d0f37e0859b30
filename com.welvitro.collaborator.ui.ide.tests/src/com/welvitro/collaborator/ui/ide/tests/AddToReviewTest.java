/*
 * Tests the Add to Review command and wizard as a user would drive them. addToReview and later
 * queue work on the display asynchronously, which leaves the test thread free to wait for the
 * dialogs that open and answer them with shell and press. next moves to the changes page and
 * checks the tree for checked (+) and unchecked (-) entries before pressing a button. opened then
 * reads the resulting review back from the server, using the id of the review editor that opened.
 * One user is connected and switchPerspective is set to "never" once for the whole class, and
 * tearDown removes that setting.
 */
package com.welvitro.collaborator.ui.ide.tests;

import static com.welvitro.collaborator.ui.ide.tests.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.team.ClientConfigurationManager;
import com.welvitro.collaborator.ui.editors.ReviewEditorInput;
import com.welvitro.collaborator.ui.ide.actions.*;
import com.welvitro.collaborator.ui.ide.jobs.ReviewFinishedHandler;
import com.welvitro.collaborator.ui.ide.wizards.WorkspaceChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.core.runtime.jobs.*;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;
import org.eclipse.ui.*;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.*;

/** Add to Review from the Project Explorer, the menu entries and AddToReviewAction, against the stand-in. */
public class AddToReviewTest {
    /**
     * WIZARD and WARNING are the shell titles that shell waits for: the wizard and the
     * unsupported-SCM warning.
     */
    static final String USER = "adder", WIZARD = "Add files to Review", WARNING = "Unsupported SCM System or Client";
    /**
     * An empty Action handed to the delegates; selectionChanged reports enablement through its
     * enabled flag. It is static, so its state carries from one test to the next.
     */
    static final Action ACTION = new Action() {
    };

    @BeforeAll
    static void setUp() {
        connectAs(USER);
        PrefsHelper.getEclipsePrefsNode().put("switchPerspective", "never");
    }

    @AfterAll
    static void tearDown() {
        PrefsHelper.getEclipsePrefsNode().remove("switchPerspective");
    }

    @Test
    void addsSavedSelectionToNewReviewAndOpensIt() throws Exception {
        IProject p = project("ar1", "a.txt", "b.txt", "c.txt");
        ui(() -> {
            // Editing a.txt in an open editor leaves it dirty, so Add to Review first asks to save
            // it. After Save, the uploaded a.txt carries the edited text rather than its original
            // content "a.txt".
            ITextEditor editor = (ITextEditor) IDE.openEditor(page(), p.getFile("a.txt"));
            editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("edited");
            return null;
        });
        addToReview(p.getFile("a.txt"), p.getFile("b.txt"));
        press(shell("Save Resource"), "Save");
        // Only the selected a.txt and b.txt are checked; c.txt must still be listed, unchecked.
        next("Finish", "+a.txt", "+b.txt", "-c.txt");
        String review = opened();
        // 683d... is the MD5 of "edited"
        assertTrue(review.matches(".*a.txt #1[^}]*683dc5278b1fbbd98a996cecc3ffd06a.*") && review.contains("b.txt #1"), review);
        assertFalse(review.contains("c.txt"));
    }

    @Test
    void uploadsFileDeletedSinceAsRevertedToExistingReview() throws Exception {
        IProject p = project("ar2", "a.txt");
        int id = call(USER, "POST", "api/reviews", "{\"title\":\"ar2\"}").getAsJsonObject().get("id").getAsInt();
        // The review already holds ar2/gone.txt at a location inside the project where no file
        // exists. Adding the project to that review lists the file as reverted and uploads a
        // second version recorded as DELETED.
        call(USER, "POST", "api/reviews/" + id + "/files", "{\"files\":[{\"path\":\"ar2/gone.txt\",\"localPath\":\"" + p.getLocation() + "/gone.txt\"}]}");
        addToReview(p);
        Shell wizard = shell(WIZARD);
        ui(() -> {
            Combo combo = find(wizard, Combo.class).get(0);
            // Picks the existing review by its label "Review #<id>: ar2". If that label were
            // missing, indexOf returns -1, which Combo.select ignores, and the wizard keeps its
            // default.
            combo.select(combo.indexOf("Review #" + id + ": ar2"));
            return null;
        });
        next("Finish", "+a.txt", "+gone.txt (reverted)");
        String review = opened();
        assertTrue(review.matches(".*gone.txt #2[^}]*DELETED.*") && review.contains("ar2/a.txt"), review);
    }

    @Test
    void warnsOfTeamProviderOncePerRunUntilTurnedOff() throws Exception {
        IProject p = project("ar3", "a.txt", "b.txt");
        // Mapping the project to the test team provider makes the unsupported-SCM warning come up
        // before the wizard. It appears on the first and second runs; after "Don't display" the
        // preference is false and the third run goes straight to the wizard.
        RepositoryProvider.map(p, "com.welvitro.collaborator.ui.ide.tests.team");
        addToReview(p.getFile("a.txt"), p.getFile("b.txt"));
        press(shell(WARNING), "OK");
        press(shell(WIZARD), "Cancel");
        addToReview(p);
        Shell warning = shell(WARNING);
        press(warning, "Don't display");
        press(warning, "OK");
        press(shell(WIZARD), "Cancel");
        assertFalse(PrefsHelper.getPrefs().getWarnUnsupportedSCM());
        addToReview(p);
        press(shell(WIZARD), "Cancel");
        // Removing the key restores the default so that later tests see the warning again.
        PrefsHelper.getEclipsePrefsNode().remove("warnUnsupportedSCM");
    }

    /** The Synchronize view's entry is the resource menu's entry with an enablement rule. */
    @Test
    void menuEntriesRunTheCommandUnlessAChangeIsIncoming() throws Exception {
        // An entry ending in "/" becomes a folder, so d holds x.txt.
        IProject p = project("ar4", "d/", "d/x.txt", "y.txt", "z.txt");
        AddSynchronizeToReviewCommandActionDelegate delegate = new AddSynchronizeToReviewCommandActionDelegate();
        // A selection that includes the kind-8 element disables the action. A folder together with
        // the kind-4 element enables it.
        delegate.selectionChanged(ACTION, new StructuredSelection(new Object[] { sync(4, p.getFile("y.txt")), sync(8, p) }));
        assertFalse(ACTION.isEnabled());
        delegate.selectionChanged(ACTION, new StructuredSelection(new Object[] { p.getFolder("d"), sync(4, p.getFile("y.txt")) }));
        assertTrue(ACTION.isEnabled());
        // Runs the delegate later, because its wizard is modal. Folder d contributes x.txt and the
        // kind-4 element contributes y.txt; both are checked, while z.txt is listed unchecked.
        later(() -> {
            delegate.setActivePart(ACTION, page().showView(IPageLayout.ID_PROJECT_EXPLORER));
            delegate.run(ACTION);
            return null;
        });
        next("Cancel", "+x.txt", "+y.txt", "-z.txt");
    }

    @Test
    void addToReviewActionReportsItsFailureAndTheServers() throws Exception {
        IProject p = project("ar5", "a.txt");
        AddToReviewAction action = new AddToReviewAction() {
            // Throws when the selection is null, so the first run, before any selectionChanged, is
            // expected to end in the error dialog. After an empty selection the second run gets a
            // wizard over project p.
            protected AddToReviewWizard getWizard(ISelection selection) throws CoreException {
                if (selection == null)
                    throw new CoreException(Status.error(""));
                return new AddToReviewWizard("Add files", new WorkspaceChangesSelectionPage(new ClientConfigurationManager(), List.of(p)));
            }
        };
        // A one-element array lets the anonymous listener hand the job's result back to the test
        // thread that waits on it.
        IStatus[] result = new IStatus[1];
        action.setAddToReviewListener(new ReviewFinishedHandler() {
            public void done(IJobChangeEvent event) {
                // super.done keeps ReviewFinishedHandler's own handling, which includes any editor
                // opening that the final assert checks did not happen.
                super.done(event);
                result[0] = event.getResult();
            }
        });
        later(() -> {
            action.run(ACTION);
            action.selectionChanged(ACTION, StructuredSelection.EMPTY);
            action.run(ACTION);
            return null;
        });
        Shell error = shell("Collaborator Error");
        assertTrue(ui(() -> find(error, Label.class).stream().anyMatch(l -> l.getText().endsWith("happened: org.eclipse.core.runtime.CoreException"))));
        press(error, "OK");
        // Adding "none/" to the server URL makes review creation post to /none/api/reviews, which
        // the server answers with Not found.
        PrefsHelper.getEclipsePrefsNode().put(PrefsHelper.SERVER_URL, URL + "none/");
        next("Finish", "+a.txt");
        assertTrue(waitFor(() -> result[0] != null));
        // The URL is restored before the asserts, so a failed assert does not leave a broken
        // server for later tests.
        connectAs(USER);
        assertTrue(result[0].matches(IStatus.ERROR) && result[0].getMessage().contains("Not found: POST /none/api/reviews"));
        assertEquals(0, ui(() -> page().getEditorReferences().length));
    }

    /**
     * Each entry ending in "/" becomes a folder, and every other entry becomes a file whose
     * content is the entry string itself; "d/x.txt" holds the bytes "d/x.txt". A folder must come
     * before the files inside it. create throws a CoreException if the project already exists, so
     * each test uses its own name.
     */
    static IProject project(String name, String... files) throws CoreException {
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        p.create(null);
        p.open(null);
        for (String file : files) {
            if (file.endsWith("/"))
                p.getFolder(file).create(true, true, null);
            else
                p.getFile(file).create(new ByteArrayInputStream(file.getBytes()), true, null);
        }
        return p;
    }

    /**
     * Returns at once, and the callable runs later on the display. Steps that open modal dialogs
     * go through here so the test thread is not blocked until the dialog closes.
     */
    static void later(Callable<?> callable) {
        Display.getDefault().asyncExec(() -> ui(callable));
    }

    static void addToReview(IResource... resources) {
        // Sets the Project Explorer selection before executing the command, so the handler sees
        // resources as if the user had picked them there.
        later(() -> {
            IViewPart view = page().showView(IPageLayout.ID_PROJECT_EXPLORER);
            view.getSite().getSelectionProvider().setSelection(new StructuredSelection(resources));
            return view.getSite().getService(IHandlerService.class).executeCommand("com.welvitro.collaborator.ui.commands.AddToReview", null);
        });
    }

    /** Goes on to the changes, which must have the files ("+" when checked), and presses the button. */
    static void next(String button, String... files) throws Exception {
        Shell wizard = shell(WIZARD);
        press(wizard, "Next");
        assertTrue(waitFor(() -> ui(() -> {
            List<String> items = new ArrayList<String>();
            // Treats the deque as a queue, with pop taking from the head and addAll appending
            // children, so every item at every depth is visited once, top level first.
            Deque<TreeItem> todo = new ArrayDeque<TreeItem>(List.of(find(wizard, Tree.class).get(0).getItems()));
            while (!todo.isEmpty()) {
                TreeItem item = todo.pop();
                items.add((item.getChecked() ? "+" : "-") + item.getText());
                todo.addAll(List.of(item.getItems()));
            }
            // containsAll allows extra items; only the listed labels, with their check marks, must
            // be present.
            return items.containsAll(List.of(files));
        })));
        press(wizard, button);
    }

    /** The review whose editor opened, after closing the editors. */
    static String opened() throws Exception {
        int[] id = new int[1];
        // The wait ends only when the active editor is a review editor with an id above 0 and
        // closeAllEditors returns true. The assignment inside the condition passes that id out
        // through the array.
        assertTrue(waitFor(() -> ui(() -> page().getActiveEditor() instanceof IEditorPart e && e.getEditorInput() instanceof ReviewEditorInput r
                && (id[0] = r.getReviewId()) > 0 && page().closeAllEditors(false))));
        return call(USER, "GET", "api/reviews/" + id[0], null).toString();
    }

    /**
     * The proxy answers getKind and getResource only; every other method returns null.
     */
    static Object sync(int kind, IResource resource) {
        return Proxy.newProxyInstance(AddToReviewTest.class.getClassLoader(), new Class<?>[] { ISynchronizeModelElement.class },
                (proxy, method, args) -> method.getName().equals("getKind") ? kind : method.getName().equals("getResource") ? resource : null);
    }
}
