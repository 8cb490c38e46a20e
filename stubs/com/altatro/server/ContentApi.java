/*
 * The content part of the stand-in content server (see ContentServer): the home page and the
 * media files, computed from channels.json, articles.json and tags.json.
 */
package com.altatro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class ContentApi {
    static final int BANNER_SIZE = 5;
    static final String[] CONTENT_FIELDS = {"sentences", "timestamps", "translation_lines", "wordhints"};

    final ContentServer server;

    ContentApi(ContentServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        http.createContext("/ting/homepage", this::homepage);
        http.createContext("/media/", this::media);
    }

    /** Articles as listed: newest first, without their text. */
    List<JsonNode> articles() throws IOException {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode article : server.read("articles.json")) {
            ObjectNode listed = ((ObjectNode) article).deepCopy();
            listed.remove(java.util.Arrays.asList(CONTENT_FIELDS));
            list.add(listed);
        }
        list.sort((a, b) -> Long.compare(b.get("create_time").asLong(), a.get("create_time").asLong()));
        return list;
    }

    /** The channel with child_count counted from the articles. */
    JsonNode channel(String uuid, List<JsonNode> articles) throws IOException {
        for (JsonNode channel : server.read("channels.json")) {
            if (channel.get("uuid").asText().equals(uuid)) {
                int count = 0;
                for (JsonNode article : articles)
                    if (uuid.equals(article.get("parent_uuid").asText())) count++;
                return ((ObjectNode) channel).put("child_count", count);
            }
        }
        return null;
    }

    /** A tag with its channels in full. */
    JsonNode tag(JsonNode tag, List<JsonNode> articles) throws IOException {
        ObjectNode full = ((ObjectNode) tag).deepCopy();
        ArrayNode channels = full.putArray("channels");
        for (JsonNode uuid : tag.get("channels")) channels.add(channel(uuid.asText(), articles));
        return full;
    }

    void homepage(HttpExchange exchange) throws IOException {
        long since = Long.parseLong(ContentServer.query(exchange).getOrDefault("since", "0"));
        List<JsonNode> articles = articles();
        ObjectNode home = server.json.createObjectNode();
        home.putArray("ads");
        ArrayNode banner = home.putArray("recommendArticle");
        long newest = 0;
        for (JsonNode article : articles) {
            newest = Math.max(newest, article.get("update_time").asLong());
            if (banner.size() < BANNER_SIZE && article.path("has_image").asBoolean()) banner.add(article);
        }
        ArrayNode tags = home.putArray("recommendTag");
        for (JsonNode tag : server.read("tags.json"))
            if (tag.path("recommend").asBoolean()) tags.add(tag(tag, articles));
        home.put("resourceUpdated", since > 0 && newest > since);
        server.send(exchange, 200, home);
    }

    void media(HttpExchange exchange) throws IOException {
        File file = new File(server.data, exchange.getRequestURI().getPath().substring(1));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(server.data.getCanonicalPath())) {
            server.send(exchange, 404, "{}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
