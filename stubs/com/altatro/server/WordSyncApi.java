/*
 * The word-library sync part of the stand-in content server (see ContentServer), standing in for
 * the server that keeps each user's word library. Each user's library is one file,
 * wordlib/<user>.json in the data folder: a version number, the category names and the entries,
 * each entry stamped with the version that last changed it.
 */
package com.altatro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class WordSyncApi {
    final ContentServer server;

    WordSyncApi(ContentServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        http.createContext("/dict/wordlib/sync", this::sync);
    }

    /**
     * Takes the client's changed entries where they are newer than the stored ones, and answers
     * the new version, all category names, and the entries the client lacks: those changed since
     * its version by others, and stored ones newer than what it sent.
     */
    synchronized void sync(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            server.send(exchange, 405, "{\"error\":\"POST only\"}");
            return;
        }
        JsonNode request = server.json.readTree(exchange.getRequestBody());
        String user = request.path("user_id").asText();
        if (user.isEmpty()) {
            server.send(exchange, 401, "{\"error\":\"no user\"}");
            return;
        }
        File file = new File(new File(server.data, "wordlib"), user.replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
        ObjectNode library = file.exists() ? (ObjectNode) server.json.readTree(file) : server.json.createObjectNode();
        long version = library.path("version").asLong() + 1;
        long since = request.path("version").asLong();

        Set<String> categories = new java.util.TreeSet<>();
        for (JsonNode name : library.path("categories")) categories.add(name.asText());
        for (JsonNode name : request.path("categories")) categories.add(name.asText());

        Map<String, ObjectNode> entries = new LinkedHashMap<>();
        for (JsonNode entry : library.path("items")) entries.put(key(entry), (ObjectNode) entry);
        Set<String> taken = new HashSet<>();
        Set<String> stale = new HashSet<>();
        for (JsonNode sent : request.path("items")) {
            ObjectNode stored = entries.get(key(sent));
            if (stored == null || sent.path("update_time").asLong() >= stored.path("update_time").asLong()) {
                ObjectNode entry = ((ObjectNode) sent).deepCopy().put("version", version);
                entries.put(key(sent), entry);
                taken.add(key(sent));
                String category = sent.path("category").asText();
                if (!category.isEmpty()) categories.add(category);
            } else {
                stale.add(key(sent));
            }
        }

        ObjectNode answer = server.json.createObjectNode();
        ArrayNode answerItems = server.json.createArrayNode();
        ArrayNode storedItems = server.json.createArrayNode();
        for (Map.Entry<String, ObjectNode> entry : entries.entrySet()) {
            storedItems.add(entry.getValue());
            boolean changed = entry.getValue().path("version").asLong() > since && !taken.contains(entry.getKey());
            if (changed || stale.contains(entry.getKey())) answerItems.add(entry.getValue());
        }
        ArrayNode names = server.json.createArrayNode();
        for (String name : categories) names.add(name);
        library.put("version", version);
        library.set("categories", names);
        library.set("items", storedItems);
        file.getParentFile().mkdirs();
        server.json.writeValue(file, library);

        answer.put("version", version);
        answer.set("categories", names);
        answer.set("items", answerItems);
        server.send(exchange, 200, answer);
    }

    private static String key(JsonNode entry) {
        return entry.path("type").asInt() + ":" + entry.path("word").asText();
    }
}
