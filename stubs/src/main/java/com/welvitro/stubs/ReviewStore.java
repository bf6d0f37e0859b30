// Review server stand-in: the reviews kept in memory and every answer of the JSON API, computed from what was sent.
package com.welvitro.stubs;

import com.google.gson.*;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.*;

/** Review server stand-in: data model and request logic. Callers hold the lock of the store. */
class ReviewStore {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    // The JSON objects of the API; transient fields stay on the server.
    static class Review { int id; String title, author, status; List<String> participants = new ArrayList<>();
        List<ReviewFile> files = new ArrayList<>(); List<Defect> defects = new ArrayList<>(); }
    static class ReviewFile { int id; String path; List<Version> versions = new ArrayList<>(); /* newest first */
        List<Conversation> conversations = new ArrayList<>(); List<Defect> defects = new ArrayList<>();
        transient String clientGuid; /* client of the latest upload */ }
    static class Version { int id; String path, title, changeType, fileType, fileSource; int numPages; String md5, date, localPath, url;
        transient byte[] content; transient Review review; transient ReviewFile file; }
    static class Conversation { int id; Integer versionId, line; List<String> comments = new ArrayList<>(); }
    static class Defect { int id; Integer fileVersionId, line; String text, user; }
    record ActionItem(String type, String text, Integer reviewId, String relativeUrl, List<JsonObject> scmMaterials) { }
    record Notice(int id, String user, String text) { }

    private final Map<Integer, Review> reviews = new LinkedHashMap<>();
    private final Map<Integer, Version> versions = new HashMap<>();
    private final Map<Integer, Notice> notices = new LinkedHashMap<>();
    private int nextReview = 1, nextFile = 1, nextVersion = 1, nextConversation = 1, nextDefect = 1, nextNotice = 1;

    Review review(int id) {
        return found(reviews.get(id), "review " + id);
    }

    /** A version, of the given review unless it is null. */
    Version version(int id, Review in) {
        Version v = versions.get(id);
        return found(in == null || v != null && v.review == in ? v : null, "version " + id + (in == null ? "" : " in review " + in.id));
    }

    private static <T> T found(T value, String what) {
        if (value == null)
            throw new Fail(404, "No " + what);
        return value;
    }

    /** The user's reviews without files and defects. */
    List<JsonObject> reviews(String user, boolean openOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (Review r : reviews.values())
            if (takesPart(r, user) && !(openOnly && r.status.equals("Completed"))) {
                JsonObject o = GSON.toJsonTree(r).getAsJsonObject();
                o.remove("files"); o.remove("defects");
                out.add(o);
            }
        return out;
    }

    Review create(String user, JsonObject body) {
        Review r = new Review();
        r.title = str(body, "title", true); r.author = user; r.status = "Planning";
        if (body.get("participants") instanceof JsonArray participants)
            participants.forEach(p -> r.participants.add(p.getAsString()));
        r.id = nextReview++;
        reviews.put(r.id, r);
        return r;
    }

    Review addFiles(int id, JsonObject body) {
        Review r = review(id);
        String guid = str(body, "clientGuid", false);
        if (!(body.get("files") instanceof JsonArray files))
            throw new Fail(400, "Missing \"files\"");
        for (JsonElement e : files) {
            JsonObject f = e.getAsJsonObject();
            String url = str(f, "url", false);
            String path = url != null && str(f, "path", false) == null ? url : str(f, "path", true);
            String content = str(f, "content", false);
            byte[] bytes = content == null ? new byte[0] : Base64.getDecoder().decode(content);
            boolean deleted = "true".equals(str(f, "deleted", false));
            ReviewFile rf = r.files.stream().filter(x -> x.path.equals(path)).findFirst().orElse(null);
            if (rf == null) {
                rf = new ReviewFile(); rf.id = nextFile++; rf.path = path; r.files.add(rf);
            }
            Version v = new Version();
            Date now = new Date();
            v.id = nextVersion++; v.path = path; v.url = url; v.content = bytes; v.review = r; v.file = rf;
            v.title = path + " #" + (rf.versions.size() + 1) + " (" + format("yyyy-MM-dd HH:mm", now) + ")";
            v.changeType = deleted ? "DELETED" : rf.versions.isEmpty() ? "ADDED" : "MODIFIED";
            v.fileType = url != null ? "URL" : fileType(path);
            v.fileSource = url != null ? "URL" : "LOCAL";
            v.md5 = md5(bytes); v.date = format("yyyy-MM-dd'T'HH:mm:ss'Z'", now); v.localPath = str(f, "localPath", false);
            rf.versions.add(0, v); rf.clientGuid = guid; versions.put(v.id, v);
        }
        r.status = "Inspection";
        return r;
    }

    Defect addDefect(String user, int id, JsonObject body) {
        Review r = review(id);
        Defect d = new Defect();
        d.fileVersionId = integer(body, "versionId"); d.line = integer(body, "line"); d.text = str(body, "text", true); d.user = user;
        Version v = d.fileVersionId == null ? null : version(d.fileVersionId, r);
        d.id = nextDefect++;
        r.defects.add(d);
        if (v != null) {
            v.file.defects.add(d);
            conversation(v, d.line).comments.add(user + ": [Defect D" + d.id + "] " + d.text);
        }
        return d;
    }

    Conversation addComment(String user, int id, JsonObject body) {
        Review r = review(id);
        Version v = version(Integer.parseInt(str(body, "versionId", true)), r);
        String text = str(body, "text", true);
        Conversation c = conversation(v, integer(body, "line"));
        c.comments.add(user + ": " + text);
        return c;
    }

    private Conversation conversation(Version v, Integer line) {
        for (Conversation c : v.file.conversations)
            if (Objects.equals(c.versionId, v.id) && Objects.equals(c.line, line))
                return c;
        Conversation c = new Conversation();
        c.id = nextConversation++; c.versionId = v.id; c.line = line; v.file.conversations.add(c);
        return c;
    }

    Map<String, Integer> addNotice(JsonObject body) {
        Notice n = new Notice(nextNotice++, str(body, "user", true), str(body, "text", true));
        notices.put(n.id(), n);
        return Map.of("id", n.id());
    }

    List<ActionItem> actionItems(String user, String clientGuid) {
        List<ActionItem> out = new ArrayList<>();
        for (Review r : reviews.values()) {
            if (r.status.equals("Completed") || !takesPart(r, user))
                continue;
            int defects = r.defects.size();
            String type = !r.author.equals(user) ? "REVIEW" : defects > 0 ? "REWORK" : "WAITING";
            String text = "Review #" + r.id + ": " + r.title + " - " + switch (type) {
                case "REVIEW" -> "review";
                case "REWORK" -> "rework " + defects + (defects == 1 ? " defect" : " defects");
                default -> "waiting for reviewers";
            };
            List<JsonObject> materials = new ArrayList<>();
            List<ReviewFile> mine = r.files.stream().filter(f -> f.clientGuid != null && f.clientGuid.equals(clientGuid)).toList();
            if (!mine.isEmpty()) {
                JsonObject review = new JsonObject(), m = new JsonObject();
                review.addProperty("id", r.id); review.addProperty("title", r.title);
                m.add("review", review); m.add("clientFiles", GSON.toJsonTree(mine));
                materials.add(m);
            }
            out.add(new ActionItem(type, text, r.id, "ui/review/" + r.id, materials));
        }
        for (Notice n : notices.values())
            if (n.user().equals(user))
                out.add(new ActionItem("NOTICE", n.text(), null, "ui/notices/" + n.id(), List.of()));
        return out;
    }

    String reviewPage(int id) {
        Review r = review(id);
        StringBuilder b = new StringBuilder("<p>" + esc(r.author) + ", " + r.status + "</p><ul>");
        for (ReviewFile f : r.files)
            b.append("<li>").append(esc(f.versions.get(0).title)).append("</li>");
        for (Defect d : r.defects)
            b.append("<li>D").append(d.id).append(": ").append(esc(d.text)).append("</li>");
        return page("Review #" + r.id + ": " + r.title, b + "</ul>");
    }

    String noticePage(int id) {
        Notice n = found(notices.get(id), "notice " + id);
        return page("Notice " + n.id(), esc(n.text()));
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean takesPart(Review r, String user) {
        return r.author.equals(user) || r.participants.contains(user);
    }

    static String str(JsonObject o, String name, boolean required) {
        JsonElement e = o.get(name);
        if ((e == null || e.isJsonNull()) && required)
            throw new Fail(400, "Missing \"" + name + "\"");
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Integer integer(JsonObject o, String name) {
        String s = str(o, name, false);
        return s == null ? null : Integer.valueOf(s);
    }

    private static String fileType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        int dot = p.lastIndexOf('.');
        return switch (dot < 0 ? "" : p.substring(dot + 1)) {
            case "doc", "docx", "pdf", "odt" -> "DOCUMENT";
            case "xls", "xlsx", "ods" -> "SPREADSHEET";
            case "png", "jpg", "jpeg", "gif", "bmp" -> "IMAGE";
            default -> "TEXT";
        };
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
