/*
 * The content part of the stand-in content server (see ContentServer), computed from
 * channels.json, articles.json, tags.json, categories.json and config.json: the home page, the
 * configuration, tags and categories, a channel (or tag or category) and its article pages,
 * subscriptions, hot words and search, the feedback form, the media files and the help pages.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class ContentApi {
    static final int BANNER_SIZE = 5;
    static final int HOT_WORDS = 6;
    static final String[] CONTENT_FIELDS = {"sentences", "timestamps", "translation_lines", "wordhints"};

    final ContentServer server;

    ContentApi(ContentServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        http.createContext("/ting/homepage", this::homepage);
        http.createContext("/media/", this::media);
        http.createContext("/content/help/", this::media);
        http.createContext("/ting/config", exchange -> server.send(exchange, 200, server.read("config.json")));
        http.createContext("/ting/tags", this::tags);
        http.createContext("/ting/channel", this::channel);
        http.createContext("/ting/articles", this::articleList);
        http.createContext("/ting/subscribe", this::subscribe);
        http.createContext("/ting/hotwords", this::hotWords);
        http.createContext("/ting/search", this::search);
        http.createContext("/ting/feedback", this::feedback);
    }

    /** Keeps a suggestion or listening wish; email and content are required. */
    void feedback(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        ObjectNode entry = server.json.createObjectNode();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) entry.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        if (entry.path("email").asText().isEmpty() || entry.path("content").asText().isEmpty()) {
            server.send(exchange, 400, "{}");
            return;
        }
        JsonNode state = server.readState("feedback.json");
        ArrayNode all = state.isArray() ? (ArrayNode) state : server.json.createArrayNode();
        all.add(entry);
        server.write("feedback.json", all);
        server.send(exchange, 200, "{}");
    }

    static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The words of four letters or more used most often in article titles, most used first. */
    void hotWords(HttpExchange exchange) throws IOException {
        java.util.Map<String, Integer> counts = new java.util.HashMap<>();
        for (JsonNode article : server.read("articles.json"))
            for (String word : article.get("title").asText().toLowerCase().split("[^a-z]+"))
                if (word.length() >= 4) counts.merge(word, 1, Integer::sum);
        List<String> words = new ArrayList<>(counts.keySet());
        words.sort((a, b) -> counts.get(b) - counts.get(a) != 0 ? counts.get(b) - counts.get(a) : a.compareTo(b));
        ArrayNode answer = server.json.createArrayNode();
        for (String word : words.subList(0, Math.min(HOT_WORDS, words.size()))) answer.addObject().put("title", word);
        server.send(exchange, 200, answer);
    }

    static boolean matches(JsonNode node, String query, String... fields) {
        for (String field : fields)
            if (node.path(field).toString().toLowerCase().contains(query)) return true;
        return false;
    }

    /** Channels whose title or excerpt, and articles whose title or text, hold the query. */
    void search(HttpExchange exchange) throws IOException {
        String query = ContentServer.query(exchange).getOrDefault("q", "").trim().toLowerCase();
        ObjectNode answer = server.json.createObjectNode();
        ArrayNode channels = answer.putArray("channel");
        ArrayNode articles = answer.putArray("article");
        if (!query.isEmpty()) {
            List<JsonNode> listed = articles();
            for (JsonNode channel : server.read("channels.json"))
                if (matches(channel, query, "title", "excerpt")) channels.add(channel(channel.get("uuid").asText(), listed));
            for (JsonNode article : server.read("articles.json"))
                if (matches(article, query, "title", "excerpt", "sentences"))
                    for (JsonNode shown : listed)
                        if (shown.get("uuid").equals(article.get("uuid"))) articles.add(shown);
        }
        server.send(exchange, 200, answer);
    }

    /** A channel, tag or category by its uuid, as listed in its data file, or null. */
    JsonNode source(String uuid) throws IOException {
        for (String file : new String[]{"channels.json", "tags.json", "categories.json"})
            for (JsonNode node : server.read(file))
                if (node.get("uuid").asText().equals(uuid)) return node;
        return null;
    }

    /** The channels whose articles a source lists: a channel itself, or a tag's or category's. */
    List<String> channelsOf(JsonNode source) {
        List<String> channels = new ArrayList<>();
        if (source.has("channels")) for (JsonNode uuid : source.get("channels")) channels.add(uuid.asText());
        else channels.add(source.get("uuid").asText());
        return channels;
    }

    List<JsonNode> articlesOf(JsonNode source) throws IOException {
        List<String> channels = channelsOf(source);
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode article : articles())
            if (channels.contains(article.get("parent_uuid").asText())) list.add(article);
        return list;
    }

    void tags(HttpExchange exchange) throws IOException {
        ObjectNode answer = server.json.createObjectNode();
        answer.set("category", server.read("categories.json"));
        ArrayNode groups = answer.putArray("tag");
        List<JsonNode> articles = articles();
        for (JsonNode tag : server.read("tags.json")) {
            String title = tag.get("group").asText();
            ObjectNode group = null;
            for (JsonNode existing : groups)
                if (existing.get("title").asText().equals(title)) group = (ObjectNode) existing;
            if (group == null) {
                group = groups.addObject().put("title", title);
                group.putArray("mediatags");
            }
            ((ArrayNode) group.get("mediatags")).add(tag(tag, articles));
        }
        server.send(exchange, 200, answer);
    }

    JsonNode subscriptions(String user) throws IOException {
        return server.readState("subscriptions.json").path(user);
    }

    void channel(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> query = ContentServer.query(exchange);
        JsonNode source = source(query.getOrDefault("id", ""));
        if (source == null) {
            server.send(exchange, 404, "{}");
            return;
        }
        ObjectNode channel = ((ObjectNode) source).deepCopy();
        channel.remove("channels");
        channel.put("child_count", articlesOf(source).size());
        boolean subscribed = false;
        for (JsonNode uuid : subscriptions(query.getOrDefault("user", "")))
            subscribed |= uuid.asText().equals(source.get("uuid").asText());
        channel.put("subscribed", subscribed);
        server.send(exchange, 200, channel);
    }

    void articleList(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> query = ContentServer.query(exchange);
        JsonNode source = source(query.getOrDefault("channel", ""));
        if (source == null) {
            server.send(exchange, 404, "[]");
            return;
        }
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "20"));
        List<JsonNode> articles = articlesOf(source);
        int from = Math.min(page * size, articles.size());
        server.send(exchange, 200, articles.subList(from, Math.min(from + size, articles.size())));
    }

    /** Toggles the user's subscription to a source and answers whether it is now subscribed. */
    void subscribe(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> query = ContentServer.query(exchange);
        String user = query.getOrDefault("user", "");
        String id = query.getOrDefault("id", "");
        if (user.isEmpty() || source(id) == null) {
            server.send(exchange, user.isEmpty() ? 401 : 404, "{}");
            return;
        }
        ObjectNode all = (ObjectNode) server.readState("subscriptions.json");
        ArrayNode mine = all.has(user) ? (ArrayNode) all.get(user) : all.putArray(user);
        boolean subscribed = true;
        for (int i = 0; i < mine.size(); i++)
            if (mine.get(i).asText().equals(id)) {
                mine.remove(i);
                subscribed = false;
                break;
            }
        if (subscribed) mine.add(id);
        server.write("subscriptions.json", all);
        server.send(exchange, 200, server.json.createObjectNode().put("subscribed", subscribed));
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
        sendFile(exchange, new File(server.data, exchange.getRequestURI().getPath().substring(1)));
    }

    void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(server.data.getCanonicalPath())) {
            server.send(exchange, 404, "{}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".html")) exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
