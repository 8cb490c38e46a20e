/*
 * Builds the chat socket's request objects: every public method picks a path and passes its
 * arguments through value(), and request() wraps the result together with that path. JSON errors
 * are rethrown as IllegalArgumentException, so callers handle no checked exception. Two of the
 * methods return the object's text rather than the object.
 */
package com.zaldarix.internet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat server's requests. Each is sent as the "message" event and reads {"path": <what>,
 * "value": {<its arguments>}}; the server acks with (error, result).
 */
public class SocketRequestParams {

    private static JSONObject request(String path, JSONObject value) {
        try {
            return new JSONObject().put("path", path).put("value", value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * pairs must alternate key and value, with a String at each even index: an odd count throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1], and a non-String key throws
     * ClassCastException. For example, value("rating", 4) gives {"rating":4}, and value() gives
     * {}.
     */
    private static JSONObject value(Object... pairs) {
        JSONObject value = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                value.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return value;
    }

    public static JSONObject getSettingParams() {
        return request("chat.setting", value());
    }

    public static JSONObject getOffLineMessageParams() {
        return request("chat.offline", value());
    }

    public static JSONObject getSendMessagesParams(String content, String tag) {
        return request("chat.msg", value("message", content, "value", tag));
    }

    /** Pictures are sent as JPEG files. */
    public static JSONObject getSendImageUploadParams(String token, String tag) {
        // Only file_type differs from the voice upload: "jpg" here, "amr" there.
        return request("chat.upload", value("token", token, "file_type", "jpg", "value", tag));
    }

    public static JSONObject getSendVoiceUploadParams(String token, String tag) {
        return request("chat.upload", value("token", token, "file_type", "amr", "value", tag));
    }

    public static JSONObject getAIMessageParams(String question) {
        return request("chat.robot", value("question", question));
    }

    public static String getRatingParams(int rating) {
        return request("chat.rating", value("rating", rating)).toString();
    }

    public static JSONObject getCancelQueueParams() {
        return request("chat.queue.cancel", value());
    }

    /** agentIds: the agents wanted (null: anyone); force: take the first free one even if others were asked for. */
    public static JSONObject getAgentsAssignParams(int[] agentIds, boolean force) {
        JSONArray ids = new JSONArray();
        // A null agentIds leaves the array empty instead of failing, because the null check runs
        // before each read of length.
        for (int i = 0; agentIds != null && i < agentIds.length; i++) {
            ids.put(agentIds[i]);
        }
        return request("chat.assign", value("agent_ids", ids, "force", force));
    }

    public static JSONObject getHistoryMessagesParams(int kfid, String agent, int page) {
        // A null agent is sent as "", because org.json removes a key whose value is null.
        return request("chat.history", value("kfid", kfid, "agent", agent == null ? "" : agent, "page", page));
    }

    public static String getSendMsgParamsWhenInQueue(String content, String tag) {
        return request("chat.queue.msg", value("message", content, "value", tag)).toString();
    }
}
