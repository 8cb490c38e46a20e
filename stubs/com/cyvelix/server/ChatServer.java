/*
 * Stand-in for the chat module's socket.io chat server (not to be had here), for runs and tests: a
 * netty-socketio server (Engine.IO v3) on 127.0.0.1 that answers the chat requests of
 * SocketRequestParams with (error, result) acks and pushes queue, agent and message events. Its
 * agents take one visitor each, the others wait in a queue; an agent answers each text it gets.
 * Visitors are told apart by the "token" of their connection query; their messages are kept in
 * memory for the history.
 */
package com.cyvelix.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
    private static final int PAGE_SIZE = 20;

    private static class Agent {
        final int id;
        final String name;
        Visitor serving;

        Agent(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class Visitor {
        final int kfid;
        SocketIOClient client;
        Agent agent;
        Agent lastAgent;
        JSONObject queuedMessage;
        final List<JSONObject> history = new ArrayList<JSONObject>();

        Visitor(int kfid) {
            this.kfid = kfid;
        }
    }

    private final SocketIOServer server;
    private final int port;
    private final List<Agent> agents = new ArrayList<Agent>();
    private final Map<String, Visitor> visitors = new HashMap<String, Visitor>();
    private final List<Visitor> queue = new ArrayList<Visitor>();
    private int nextMessageId = 1;

    /** Starts with one agent per name, on an ephemeral loopback port. */
    public ChatServer(String... agentNames) throws IOException {
        for (int i = 0; i < agentNames.length; i++) {
            agents.add(new Agent(i + 1, agentNames[i]));
        }
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> connect(client));
        server.addDisconnectListener(client -> leave(client));
        server.addEventListener("message", Object.class, (client, data, ack) -> request(client, data, ack));
        server.start();
    }

    /** The address for the chat setting. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    private static String token(SocketIOClient client) {
        String token = client.getHandshakeData().getSingleUrlParam("token");
        return token == null || token.isEmpty() ? client.getSessionId().toString() : token;
    }

    private synchronized void connect(SocketIOClient client) {
        Visitor visitor = visitors.get(token(client));
        if (visitor == null) {
            visitor = new Visitor(visitors.size() + 1);
            visitors.put(token(client), visitor);
        }
        visitor.client = client;
    }

    private synchronized void leave(SocketIOClient client) {
        Visitor visitor = visitors.get(token(client));
        if (visitor == null || visitor.client != client) return;
        visitor.client = null;
        try {
            release(visitor);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visitor leaves the queue or frees their agent, who takes the next in the queue. */
    private void release(Visitor visitor) throws JSONException {
        if (queue.remove(visitor)) {
            pushQueuePositions();
        }
        Agent agent = visitor.agent;
        if (agent == null) return;
        visitor.agent = null;
        agent.serving = null;
        if (!queue.isEmpty()) {
            Visitor next = queue.remove(0);
            assign(next, agent);
            pushQueuePositions();
        }
    }

    private void pushQueuePositions() throws JSONException {
        for (int i = 0; i < queue.size(); i++) {
            push(queue.get(i), new JSONObject().put("queue_update", new JSONObject().put("index", i + 1)));
        }
    }

    /** The agent takes the visitor: a push of the agent and their welcome, with the message sent while queued. */
    private void assign(Visitor visitor, Agent agent) throws JSONException {
        agent.serving = visitor;
        visitor.agent = agent;
        visitor.lastAgent = agent;
        JSONObject value = new JSONObject().put("agent", new JSONObject().put("id", agent.id).put("name", agent.name)
                .put("welcome_msg", "Hello, this is " + agent.name + ". How can I help you?"));
        if (visitor.queuedMessage != null) {
            value.put("messages", new JSONArray().put(visitor.queuedMessage));
            visitor.queuedMessage = null;
        }
        push(visitor, value);
    }

    private static void push(Visitor visitor, JSONObject value) throws JSONException {
        if (visitor.client != null) {
            visitor.client.sendEvent("message", new JSONObject().put("path", "chat.push").put("value", value).toString());
        }
    }

    private JSONObject message(Visitor visitor, String type, String text, String tag, String from) throws JSONException {
        JSONObject message = new JSONObject().put("id", nextMessageId++).put("type", type).put("message", text)
                .put("value", tag).put("created", System.currentTimeMillis() / 1000).put("from", from)
                .put("agent", visitor.agent == null ? "" : visitor.agent.name);
        visitor.history.add(message);
        return message;
    }

    private synchronized void request(SocketIOClient client, Object data, AckRequest ack) {
        Object[] answer;
        try {
            JSONObject request = data instanceof Map ? new JSONObject((Map<?, ?>) data) : new JSONObject(data.toString());
            answer = answer(visitors.get(token(client)), request.getString("path"), request.optJSONObject("value"));
        } catch (JSONException | RuntimeException e) {
            answer = error(String.valueOf(e.getMessage()));
        }
        if (ack.isAckRequested()) {
            ack.sendAckData(answer);
        }
    }

    private Object[] answer(Visitor visitor, String path, JSONObject value) throws JSONException {
        if (visitor == null) return error("Not connected");
        if (value == null) value = new JSONObject();
        switch (path) {
            case "chat.setting":
                return result(new JSONObject().put("kfid", visitor.kfid).put("agents", agents.size()));
            case "chat.assign":
                return assignRequest(visitor, value);
            case "chat.queue.cancel":
                if (!queue.contains(visitor)) return error("You are not in the queue");
                release(visitor);
                return result(new JSONObject());
            case "chat.queue.msg":
                if (!queue.contains(visitor)) return error("You are not in the queue");
                visitor.queuedMessage = message(visitor, "chat.msg", value.getString("message"), value.getString("value"), "visitor");
                return result(new JSONObject().put("message", visitor.queuedMessage));
            case "chat.msg": {
                String text = value.getString("message");
                if (text.trim().isEmpty()) return error("Empty message");
                JSONObject sent = message(visitor, "chat.msg", text, value.getString("value"), "visitor");
                if (visitor.agent != null) {
                    push(visitor, new JSONObject().put("messages", new JSONArray()
                            .put(message(visitor, "chat.msg", visitor.agent.name + " got your message: " + text, "", "agent"))));
                }
                return result(new JSONObject().put("message", sent));
            }
            case "chat.upload": {
                String token = value.getString("token");
                if (token.isEmpty()) return error("No file");
                JSONObject sent = message(visitor, "chat.upload", "", value.getString("value"), "visitor");
                sent.put("upload", new JSONObject().put("type", value.getString("file_type")).put("token", token));
                return result(new JSONObject().put("message", sent));
            }
            case "chat.rating":
                if (visitor.lastAgent == null) return error("No agent to rate");
                int rating = value.getInt("rating");
                message(visitor, "chat.system", "Rated " + visitor.lastAgent.name + ": " + rating, "", "system");
                return result(new JSONObject().put("rating", rating));
            case "chat.history":
                return history(visitor, value);
            case "chat.offline":
                release(visitor);
                return result(new JSONObject());
            default:
                return error("Unknown request " + path);
        }
    }

    private Object[] assignRequest(Visitor visitor, JSONObject value) throws JSONException {
        if (agents.isEmpty()) return error("No agent is online");
        if (visitor.agent != null) return result(new JSONObject().put("index", 0));
        int position = queue.indexOf(visitor);
        if (position >= 0) return result(new JSONObject().put("index", position + 1));
        JSONArray wanted = value.optJSONArray("agent_ids");
        Agent free = null;
        for (Agent agent : agents) {
            if (agent.serving != null) continue;
            boolean asked = wanted == null || wanted.length() == 0;
            for (int i = 0; !asked && i < wanted.length(); i++) asked = wanted.getInt(i) == agent.id;
            if (asked || value.optBoolean("force")) {
                free = agent;
                break;
            }
        }
        if (free == null) {
            queue.add(visitor);
            return result(new JSONObject().put("index", queue.size()));
        }
        assign(visitor, free);
        return result(new JSONObject().put("index", 0));
    }

    /** Page 1 is the newest PAGE_SIZE messages; an agent name keeps only the messages of their chats. */
    private Object[] history(Visitor visitor, JSONObject value) throws JSONException {
        String agent = value.optString("agent");
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (JSONObject message : visitor.history) {
            if (agent.isEmpty() || agent.equals(message.optString("agent"))) kept.add(message);
        }
        int page = Math.max(1, value.optInt("page", 1));
        int end = kept.size() - (page - 1) * PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, end - PAGE_SIZE); i < end; i++) list.put(kept.get(i));
        return result(new JSONObject().put("history", list).put("next_page", end - PAGE_SIZE > 0 ? (Object) (page + 1) : JSONObject.NULL));
    }

    private static Object[] result(JSONObject result) {
        return new Object[]{null, result.toString()};
    }

    private static Object[] error(String message) {
        try {
            return new Object[]{new JSONObject().put("message", message).toString(), null};
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
