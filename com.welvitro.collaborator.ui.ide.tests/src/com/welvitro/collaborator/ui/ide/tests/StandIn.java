package com.welvitro.collaborator.ui.ide.tests;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welvitro.collaborator.preferences.PrefsHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Test helpers: the review server stand-in that the build starts, and the workbench's UI thread. */
public class StandIn {
    /**
     * The system property collab.stub.url overrides this. The value must end in a slash, since
     * paths are appended directly.
     */
    public static final String URL = System.getProperty("collab.stub.url", "http://127.0.0.1:18089/");

    /** Points the plug-in at the stand-in as the given user, with the IDE's internal web browser. */
    public static void connectAs(String user) {
        InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").put("browser-choice", "0");
        PrefsHelper.getEclipsePrefsNode().put(PrefsHelper.SERVER_URL, URL);
        PrefsHelper.getEclipsePrefsNode().put(PrefsHelper.USER, user);
    }

    /** Sends a request to the stand-in as a user, the way reviewers work on the server, and returns its JSON answer. */
    public static JsonElement call(String user, String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        // Basic auth with the user name and an empty password: "alice" is encoded as "alice:".
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)));
        // A null json sends no request body.
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws IOException on error statuses, so a failed call fails the test.
        return JsonParser.parseString(IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8));
    }

    /** The active workbench page; call it on the UI thread. */
    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Runs the callable on the UI thread and blocks until it finishes. Checked exceptions come out
     * wrapped in RuntimeException.
     */
    public static <T> T ui(Callable<T> callable) {
        // A one-element array, because the lambda cannot assign a local variable.
        Object[] result = new Object[1];
        Display.getDefault().syncExec(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Waits up to 20 seconds for the condition. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(100);
        }
        // One last check after the deadline. A false result means the wait timed out.
        return condition.getAsBoolean();
    }

    /** Waits for a shell with the title and returns it. */
    public static Shell shell(String title) throws InterruptedException {
        Shell[] found = new Shell[1];
        // Each poll hops onto the UI thread, and waitFor sleeps between polls, so call this from
        // the test thread.
        waitFor(() -> (found[0] = ui(() -> {
            for (Shell shell : Display.getDefault().getShells()) {
                if (shell.isVisible() && title.equals(shell.getText()))
                    return shell;
            }
            return null;
        })) != null);
        // Null when no visible shell with the title appeared within 20 seconds.
        return found[0];
    }

    /** Presses (and toggles) every button below the control whose text, without mnemonics, begins with the label. */
    public static void press(Control control, String label) {
        ui(() -> {
            // Matching is by prefix, so a label also presses every longer button text that starts
            // with it.
            if (control instanceof Button && ((Button) control).getText().replace("&", "").startsWith(label)) {
                Button button = (Button) control;
                // Check boxes are flipped first, as a click would do, since notifying listeners
                // alone leaves the selection unchanged.
                if ((button.getStyle() & SWT.CHECK) != 0)
                    button.setSelection(!button.getSelection());
                button.notifyListeners(SWT.Selection, null);
            } else if (control instanceof Composite) {
                for (Control child : ((Composite) control).getChildren())
                    press(child, label);
            }
            return null;
        });
    }

    /**
     * Depth-first, with the control itself first. getChildren needs the UI thread.
     */
    public static <T extends Control> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(control))
            found.add(type.cast(control));
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren())
                found.addAll(find(child, type));
        }
        return found;
    }
}
