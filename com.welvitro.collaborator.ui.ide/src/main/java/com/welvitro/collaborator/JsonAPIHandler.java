/*
 * Talks to the server's JSON API. Each public call builds a path and goes through request, which
 * sends it with Basic authentication from the preferences and returns the raw answer bytes. parse
 * turns those bytes into model objects with one shared Gson, and review also links a parsed review
 * so its files and defects point back to it. Failures come out in three kinds: an unreachable
 * server as CollabClientServerConnectivityException, error answers as CollabClientException or
 * NoLicenseAvailableException, and unreadable JSON as ParseException.
 */
package com.welvitro.collaborator;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.client.CollabClientServerConnectivityException.ConnectionErrorType;
import com.welvitro.ccollab.datamodel.client.NoLicenseAvailableException;
import com.welvitro.ccollab.datamodel.client.impl.DMClientActionItem;
import com.welvitro.ccollab.datamodel.client.impl.DMClientSystemGlobals;
import com.welvitro.ccollab.datamodel.client.impl.DMReviewSummary;
import com.welvitro.collaborator.client.exceptions.CollabClientException;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.util.URIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class JsonAPIHandler {
    /**
     * Shared by all calls; one Gson instance may be used from several threads.
     */
    private static final Gson GSON = new Gson();
    /** Action item types that wait for this user. */
    private static final List<String> URGENT_TYPES = Arrays.asList("REVIEW", "REWORK");

    public static DMReviewSummary getReviewSummary(int reviewId)
            throws CollabClientServerConnectivityException, NoLicenseAvailableException, ParseException, CollabClientException {
        // The answer is parsed and linked in one step by review.
        return review(request("GET", "api/reviews/" + reviewId, null));
    }

    /** The user's open reviews, without their files. */
    public static List<DMReviewSummary> getOpenReviews()
            throws CollabClientServerConnectivityException, NoLicenseAvailableException, ParseException, CollabClientException {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds DMReviewSummary
        // objects instead of generic maps; unlike single reviews, these are not linked.
        return parse(request("GET", "api/reviews?open=true", null), new TypeToken<List<DMReviewSummary>>() {
        }.getType());
    }

    public static DMReviewSummary createReview(String title)
            throws CollabClientServerConnectivityException, NoLicenseAvailableException, ParseException, CollabClientException {
        JsonObject body = new JsonObject();
        // JsonObject escapes the title, so quotes or backslashes in it cannot break the body.
        body.addProperty("title", title);
        return review(request("POST", "api/reviews", body.toString()));
    }

    /** Uploads files (path, localPath, content in Base64, deleted) as new versions of the review's files. */
    public static DMReviewSummary addFiles(int reviewId, String clientGuid, List<Map<String, Object>> files)
            throws CollabClientServerConnectivityException, NoLicenseAvailableException, ParseException, CollabClientException {
        JsonObject body = new JsonObject();
        body.addProperty("clientGuid", clientGuid);
        // toJsonTree turns each map into a JSON object whose property names are the map's keys.
        body.add("files", GSON.toJsonTree(files));
        return review(request("POST", "api/reviews/" + reviewId + "/files", body.toString()));
    }

    public static DMClientSystemGlobals getSystemGlobals()
            throws CollabClientServerConnectivityException, NoLicenseAvailableException, ParseException, CollabClientException {
        return parse(request("GET", "api/globals", null), DMClientSystemGlobals.class);
    }

    public static byte[] getVersionContent(int versionId)
            throws CollabClientServerConnectivityException, NoLicenseAvailableException, CollabClientException {
        // Returns the answer bytes as they came; nothing here reads them as JSON.
        return request("GET", "api/versions/" + versionId + "/content", null);
    }

    public static List<DMClientActionItem> getClientActionItems(String clientGuid) throws CollabClientException {
        try {
            // The GUID is URL-encoded so every character in it stays inside the query value.
            return parse(request("GET", "api/actionitems?client=" + URLEncoder.encode(clientGuid, "UTF-8"), null),
                    new TypeToken<List<DMClientActionItem>>() {
                    }.getType());
        } catch (CollabClientServerConnectivityException | NoLicenseAvailableException | ParseException | IOException e) {
            throw new CollabClientException(e.getMessage(), e);
        }
    }

    public static boolean isUserActionRequired(String actionItemType) {
        return URGENT_TYPES.contains(actionItemType);
    }

    private static DMReviewSummary review(byte[] json) throws ParseException {
        // The explicit type argument fixes T for the generic parse; link returns the same object,
        // now linked.
        return JsonAPIHandler.<DMReviewSummary>parse(json, DMReviewSummary.class).link();
    }

    private static <T> T parse(byte[] json, Type type) throws ParseException {
        try {
            // Answers are read as UTF-8; an empty answer gives null rather than an exception.
            return GSON.fromJson(new String(json, StandardCharsets.UTF_8), type);
        } catch (JsonParseException | NumberFormatException e) {
            // Offset 0 stands for the whole answer, and Gson's message is kept in the text.
            throw new ParseException("Bad answer from the server: " + e.getMessage(), 0);
        }
    }

    /**
     * Sends a request as the user of the server connection settings. An error answer is a
     * CollabClientException, or NoLicenseAvailableException when the server says no licence is free.
     */
    private static byte[] request(String method, String path, String body)
            throws CollabClientServerConnectivityException, NoLicenseAvailableException, CollabClientException {
        // Settings are read on every request, so changed preferences apply to the next call
        // without a restart.
        PrefsHelper.Prefs prefs = PrefsHelper.getPrefs();
        HttpURLConnection connection = null;
        // Declared outside the try so the IOException handler can log it; it is still null if
        // building the URL failed.
        URL url = null;
        try {
            url = URIUtils.appendUrl(prefs.getServerUrl(), path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            // Ten seconds to connect and thirty to read; a timeout is an IOException and so ends
            // as a connectivity failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // For user u and password p the login is "u:p", and the header becomes "Basic dTpw".
            String login = prefs.getUser() + ":" + prefs.getPassword();
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
            // Only calls with a body send one, while GETs pass null and write nothing;
            // try-with-resources closes the stream before the response is read.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode completes the exchange; codes of 400 and up are errors, and anything
            // lower is read as a success body.
            int code = connection.getResponseCode();
            CollaboratorUI.debug(method + " " + url + ": " + code);
            if (code >= 400) {
                InputStream err = connection.getErrorStream();
                // getErrorStream can be null when there is no error body; that case becomes empty
                // text.
                String text = err == null ? "" : new String(IOUtils.toByteArray(err), StandardCharsets.UTF_8);
                JsonObject error;
                try {
                    // Empty text parses to null, and text that is not a JSON object throws and is
                    // set to null, so both fall back to the HTTP code.
                    error = GSON.fromJson(text, JsonObject.class);
                } catch (JsonParseException e) {
                    error = null;
                }
                // A 403 with {"error":"Forbidden"} gives the message Forbidden, while a 500 with
                // an HTML page gives "HTTP 500".
                String message = error != null && error.has("error") ? error.get("error").getAsString() : "HTTP " + code;
                // Only the code NO_LICENSE selects the licence exception; any other error answer
                // becomes a CollabClientException.
                if (error != null && error.has("code") && "NO_LICENSE".equals(error.get("code").getAsString()))
                    throw new NoLicenseAvailableException(message);
                throw new CollabClientException(message);
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toByteArray(in);
            }
        } catch (IOException e) {
            // Reached by any I/O failure, including a malformed URL and errors while reading the
            // error stream; the two answer exceptions thrown above are not IOExceptions and pass
            // by this handler.
            CollaboratorUI.debug(method + " " + url + ": " + e);
            throw new CollabClientServerConnectivityException(
                    ConnectionErrorType.getErrorTypeByException(e, ConnectionErrorType.JSON_CLIENT_SERVER),
                    "Could not reach " + prefs.getServerUrl() + ": " + e);
        } finally {
            // Runs on every exit path, after any body has been read fully into memory.
            if (connection != null)
                connection.disconnect();
        }
    }
}
