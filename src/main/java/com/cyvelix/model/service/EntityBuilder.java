package com.cyvelix.model.service;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads members of server JSON without throwing; an absent or null member gives null. */
public class EntityBuilder {

    public static JSONObject safeObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONArray safeArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }
}
