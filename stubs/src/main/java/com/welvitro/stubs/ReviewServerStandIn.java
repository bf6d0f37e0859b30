// Review server stand-in: a small HTTP server on 127.0.0.1 answering the plug-in's JSON API from reviews kept in memory.
package com.welvitro.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Review server stand-in: routes the requests of the JSON API and the two HTML pages to the store. */
public class ReviewServerStandIn {
    private static final Pattern ID = Pattern.compile("/(\\d{1,9})(?=/|$)"); // the id in a path
    private final ReviewStore store = new ReviewStore();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new ReviewServerStandIn()::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("Review server stand-in listening on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] in = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String user = user(exchange.getRequestHeaders().getFirst("Authorization"));
            synchronized (store) {
                Object answer = route(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), user, in);
                if (answer instanceof byte[] bytes) {
                    out = bytes;
                    type = "application/octet-stream";
                } else if (answer instanceof String html) {
                    out = html.getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    out = ReviewStore.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            // Fail carries its status; malformed JSON or values (wrong types, bad numbers or Base64) are 400
            status = e instanceof ReviewStore.Fail f ? f.status : e instanceof JsonParseException || e instanceof IllegalStateException
                    || e instanceof UnsupportedOperationException || e instanceof IllegalArgumentException ? 400 : 500;
            JsonObject error = new JsonObject();
            error.addProperty("error", e instanceof ReviewStore.Fail ? e.getMessage() : "Bad request: " + e.getMessage());
            out = error.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String method, String path, Map<String, String> query, String user, byte[] in) {
        Matcher m = ID.matcher(path);
        int id = m.find() ? Integer.parseInt(m.group(1)) : 0;
        return switch (method + " " + m.replaceFirst("/{id}")) {
            case "GET api/globals" -> Map.of();
            case "GET api/reviews" -> store.reviews(user, "true".equals(query.get("open")));
            case "POST api/reviews" -> store.create(user, body(in));
            case "GET api/reviews/{id}" -> store.review(id);
            case "POST api/reviews/{id}/files" -> store.addFiles(id, body(in));
            case "POST api/reviews/{id}/defects" -> store.addDefect(user, id, body(in));
            case "POST api/reviews/{id}/comments" -> store.addComment(user, id, body(in));
            case "POST api/notices" -> store.addNotice(body(in));
            case "GET api/versions/{id}/content" -> store.version(id, null).content;
            case "GET api/actionitems" -> store.actionItems(user, query.get("client"));
            case "GET ui/review/{id}" -> store.reviewPage(id);
            case "GET ui/notices/{id}" -> store.noticePage(id);
            default -> throw new ReviewStore.Fail(404, "Not found: " + method + " /" + path);
        };
    }

    /** The request body, a JSON object (anything else is a 400 answer). */
    private static JsonObject body(byte[] in) {
        return JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The user the Basic auth header names; the password is ignored. */
    private static String user(String auth) {
        try {
            String user = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2)[0];
            return auth.regionMatches(true, 0, "Basic ", 0, 6) && !user.isEmpty() ? user : "anonymous";
        } catch (RuntimeException e) { // no header, or not Base64
            return "anonymous";
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }
}
