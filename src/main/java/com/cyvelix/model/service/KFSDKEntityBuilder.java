package com.cyvelix.model.service;

import org.json.JSONObject;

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
}
