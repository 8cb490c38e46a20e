package com.cyvelix.model.service;

import com.cyvelix.utils.Utils;
import com.zaldarix.model.Agent;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.Upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Adds the number and text readers; an absent or null number reads as -100. */
public class KFSDKEntityBuilder extends EntityBuilder {

    public static int safeInt(JSONObject object, String key) {
        if (object == null || object.isNull(key)) return -100;
        return object.optInt(key, -100);
    }

    public static String safeGet(JSONObject object, String key) {
        if (object == null || object.isNull(key)) return "";
        return object.optString(key);
    }

    // The chat's models

    /** The "agents" list of a push; agents that can't be read are skipped. */
    public static List<Agent> buildAgents(JSONObject object) throws JSONException {
        List<Agent> agents = new ArrayList<Agent>();
        JSONArray array = safeArray(object, "agents");
        for (int i = 0; array != null && i < array.length(); i++) {
            Agent agent = ModelManager.getInstance().buildAgent(array.getJSONObject(i).toString());
            if (agent != null) agents.add(agent);
        }
        return agents;
    }

    /** The "messages" list of a push; an absent list gives an empty one. */
    public static List<IMMessage> buildMessages(JSONObject object) throws JSONException {
        List<IMMessage> messages = new ArrayList<IMMessage>();
        JSONArray array = safeArray(object, "messages");
        for (int i = 0; array != null && i < array.length(); i++) {
            messages.add(buildMessage(array.getJSONObject(i)));
        }
        return messages;
    }

    /** A history page: {"history": [...]}; null when the answer has none. */
    public static List<IMMessage> buildHistoryMessages(JSONObject object) throws JSONException {
        JSONArray array = safeArray(object, "history");
        if (array == null) return null;
        List<IMMessage> messages = new ArrayList<IMMessage>();
        for (int i = 0; i < array.length(); i++) {
            messages.add(buildMessage(array.getJSONObject(i)));
        }
        return messages;
    }

    /**
     * One message: id, type, message, value (the sender's tag), created (s), from ("visitor" for
     * the user's own), upload {type, token, url}. A read message counts as sent.
     */
    public static IMMessage buildMessage(JSONObject object) {
        IMMessage message = new IMMessage();
        message.setId(safeInt(object, "id"));
        message.setType(safeGet(object, "type"));
        message.setMessage(safeGet(object, "message"));
        message.setValue(safeGet(object, "value"));
        message.setCreated(object.optLong("created"));
        message.setCom(!"visitor".equals(safeGet(object, "from")));
        JSONObject upload = safeObject(object, "upload");
        if (upload != null) {
            message.setUpload(new Upload(safeGet(upload, "type"), safeGet(upload, "token"), safeGet(upload, "url")));
        }
        if ("chat.system".equals(message.getType())) {
            message.setMessageType(MessageType.SYSTEM);
        } else if (upload != null && Utils.isImage(message.getUpload().getType())) {
            message.setMessageType(MessageType.IMAGE);
        } else if (upload != null && Utils.isAMR(message.getUpload().getType())) {
            message.setMessageType(MessageType.VOICE);
        } else {
            message.setMessageType(MessageType.TEXT);
        }
        message.setStatus(0);
        return message;
    }
}
