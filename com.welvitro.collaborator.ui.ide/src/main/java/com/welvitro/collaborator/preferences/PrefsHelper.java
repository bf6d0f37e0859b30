/*
 * Reads and sets up the client's preferences. A static block seeds defaults into the default scope
 * of one node, and the single Prefs object reads each value through the preferences service, so an
 * instance-scope value wins over its default. Listeners and direct writes use the instance-scope
 * node. The client GUID is the only instance-scope value this class writes.
 */
package com.welvitro.collaborator.preferences;

import java.util.UUID;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/** The client's settings, kept in the instance scope node "com.welvitro.collaborator". */
public class PrefsHelper {
    public static final String NODE = "com.welvitro.collaborator";
    public static final String SERVER_URL = "serverUrl";
    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String REFRESH_INTERVAL = "backgroundRefreshInterval";
    public static final String FILE_HISTORY_DEPTH = "fileHistoryDepth";
    public static final String CLIENT_GUID = "clientGuid";

    static {
        // Defaults go into the default scope unless the product customization already set them.
        IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(NODE);
        // Each pair is a key and its default text; booleans and the interval are stored as strings
        // and parsed when read, and the user defaults to the operating system account from the
        // user.name property.
        String[][] values = { { "backgroundRefresh", "true" }, { REFRESH_INTERVAL, "5" }, { "switchPerspective", "prompt" },
                { "warnUnsupportedSCM", "true" }, { "reviewInEclipse", "true" }, { FILE_HISTORY_DEPTH, "10" },
                { "ignoreWhitespaceInEclipseEditor", "false" }, { "ignoreSequenceNumberInEclipseEditor", "false" },
                { SERVER_URL, "http://localhost:8080" }, { USER, System.getProperty("user.name") }, { PASSWORD, "" } };
        for (String[] value : values) {
            if (defaults.get(value[0], null) == null)
                defaults.put(value[0], value[1]);
        }
    }

    /**
     * Declared after the static block, so the defaults are in place before the first Prefs exists.
     */
    private static final Prefs PREFS = new Prefs();

    public static Prefs getPrefs() {
        return PREFS;
    }

    public static void addPreferenceChangeListener(IEclipsePreferences.IPreferenceChangeListener listener) {
        // Listens on the instance-scope node only, so listeners hear of changes to values set
        // there and not of defaults.
        getEclipsePrefsNode().addPreferenceChangeListener(listener);
    }

    public static IEclipsePreferences getEclipsePrefsNode() {
        return InstanceScope.INSTANCE.getNode(NODE);
    }

    /** Reads each setting from the instance scope, falling back to the defaults. */
    public static class Prefs {
        private String get(String key) {
            // Null contexts mean the service's default lookup order; a key found nowhere gives
            // null.
            return Platform.getPreferencesService().getString(NODE, key, null, null);
        }

        private boolean is(String key) {
            // Only "true", in any case, parses as true; null or any other text is false.
            return Boolean.parseBoolean(get(key));
        }

        public boolean getReviewInEclipse() {
            return is("reviewInEclipse");
        }

        public String getSwitchPerspective() {
            return get("switchPerspective");
        }

        public boolean shouldDecorateWorkspaceFiles() {
            return is("backgroundRefresh");
        }

        public boolean getWarnUnsupportedSCM() {
            return is("warnUnsupportedSCM");
        }

        public String getServerUrl() {
            return get(SERVER_URL);
        }

        public String getUser() {
            return get(USER);
        }

        public String getPassword() {
            return get(PASSWORD);
        }

        /** Minutes between two refreshes of the action items. */
        public int getRefreshInterval() {
            // The default "5" gives 5, which the action item refresh turns into 5 × 60000 = 300000
            // ms; text that is not a whole number throws NumberFormatException.
            return Integer.parseInt(get(REFRESH_INTERVAL));
        }

        public boolean getIgnoreWhitespace() {
            return is("ignoreWhitespaceInEclipseEditor");
        }

        /** This client's id on the server, made on first use and kept. */
        public synchronized String getClientGuid() {
            // The method is synchronized so two threads cannot both find no id and store different
            // ones.
            IEclipsePreferences node = getEclipsePrefsNode();
            String guid = node.get(CLIENT_GUID, null);
            if (guid == null) {
                guid = UUID.randomUUID().toString();
                node.put(CLIENT_GUID, guid);
                try {
                    // Flushing writes the new id to disk, so the same id comes back after a
                    // restart.
                    node.flush();
                } catch (BackingStoreException e) {
                    // the id still holds for this session
                }
            }
            return guid;
        }
    }
}
