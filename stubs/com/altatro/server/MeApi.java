/*
 * The Me tab's part of the stand-in content server (see ContentServer): the language levels
 * (language_levels.json, each marked enabled when the user picked it; the picks kept in the
 * user's "levels" in users.json), the Me tab's ads (ads.json) and the user's statistics page.
 */
package com.altatro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MeApi {
    private static final ObjectMapper json = new ObjectMapper();
    final ContentServer server;

    MeApi(ContentServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        http.createContext("/ting/languagelevels", this::languageLevels);
        http.createContext("/ting/ads", exchange -> server.send(exchange, 200, server.read("ads.json")));
        http.createContext("/ting/statistics", this::statistics);
    }

    /** GET: the levels with the user's picks; POST (tags: a JSON array of level ids): keeps the picks. */
    void languageLevels(HttpExchange exchange) throws IOException {
        Map<String, String> form = AccountApi.form(exchange);
        ArrayNode levels;
        synchronized (AccountApi.class) {
            ObjectNode users = AccountApi.users(server.data);
            ObjectNode user = AccountApi.byToken(users, form.get("token"));
            levels = (ArrayNode) server.read("language_levels.json");
            Set<String> ids = new HashSet<>();
            for (JsonNode level : levels) ids.add(level.get("id").asText());
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonNode tags;
                try {
                    tags = json.readTree(form.getOrDefault("tags", ""));
                } catch (IOException e) {
                    tags = null;
                }
                if (user == null || tags == null || !tags.isArray()) {
                    server.send(exchange, user == null ? 401 : 400, "{}");
                    return;
                }
                ArrayNode picked = user.putArray("levels");
                for (JsonNode tag : tags)
                    if (ids.contains(tag.asText())) picked.add(tag.asText());
                json.writerWithDefaultPrettyPrinter().writeValue(new java.io.File(server.data, AccountApi.USERS), users);
                server.send(exchange, 200, "{}");
                return;
            }
            Set<String> picked = new HashSet<>();
            if (user != null) for (JsonNode id : user.withArray("levels")) picked.add(id.asText());
            for (JsonNode level : levels)
                ((ObjectNode) level).put("enabled", picked.contains(level.get("id").asText()))
                        .put("thumb_url", server.url() + level.path("thumb_url").asText());
        }
        server.send(exchange, 200, levels);
    }

    /** The user's check-in statistics page; with sharing=true the page's address to share. */
    void statistics(HttpExchange exchange) throws IOException {
        Map<String, String> query = ContentServer.query(exchange);
        ObjectNode user;
        synchronized (AccountApi.class) {
            ObjectNode users = AccountApi.users(server.data);
            user = AccountApi.byToken(users, query.get("token"));
            // The shared address names the user alone: anyone may view that page, not share it.
            if (user == null && !"true".equals(query.get("sharing")) && query.containsKey("userid"))
                for (JsonNode candidate : users)
                    if (query.get("userid").equals(candidate.path("user_id").asText())) user = (ObjectNode) candidate;
        }
        if (user == null) {
            server.send(exchange, 401, "{}");
            return;
        }
        String text = "true".equals(query.get("sharing"))
                ? server.url() + "/ting/statistics?userid=" + user.get("user_id").asText()
                : "<html><head><title>Statistics</title></head><body><p>" + AccountApi.escape(user.get("nickname").asText())
                + "</p><p>Check-ins: " + user.withArray("checkins").size() + "</p></body></html>";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
