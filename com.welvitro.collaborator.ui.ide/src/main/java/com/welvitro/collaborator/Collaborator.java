/*
 * Static access point for one shared content manager and for the server URL taken from the
 * preferences, from which links to single reviews are built.
 */
package com.welvitro.collaborator;

import com.welvitro.ccollab.datamodel.client.IReviewSummary;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.util.URIUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class Collaborator {
    private static final ClientContentManager CONTENT_MANAGER = new ClientContentManager();

    public static URL getUrl(IReviewSummary review) {
        try {
            // The review id follows "ui/review/", so id 42 appends "ui/review/42" to the server
            // URL.
            return URIUtils.appendUrl(getOptions().getUrl(), "ui/review/" + review.getId());
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Bad server URL " + getOptions().getUrl(), e);
        }
    }

    public static ClientContentManager getContentManager() {
        return CONTENT_MANAGER;
    }

    public static Options getOptions() {
        // A fresh Options on each call, so the URL always reflects the current preferences.
        return new Options();
    }

    public static class Options {
        public String getUrl() {
            return PrefsHelper.getPrefs().getServerUrl();
        }
    }
}
