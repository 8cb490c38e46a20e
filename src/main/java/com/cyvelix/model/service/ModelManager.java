/*
 * Parses help-desk answer bodies into model objects with org.json; each list method walks a JSON
 * array in order and builds one model per element. Ids are required, and getString throws
 * JSONException when they are absent, while titles, names and dates go through
 * KFSDKEntityBuilder.safeGet and become "" when absent or null. Requester status numbers are
 * mapped to display text through STATUS, and buildAgent returns null on bad input instead of
 * throwing.
 */
package com.cyvelix.model.service;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.Requester;
import com.cyvelix.model.UserField;
import com.zaldarix.model.Agent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Turns the help desk's JSON into the SDK's models. */
public class ModelManager {
    /**
     * Holds no state, so the one shared instance can be used from any thread.
     */
    private static final ModelManager INSTANCE = new ModelManager();
    /** Ticket states by the number the help desk sends. */
    private static final String[] STATUS = {"新建", "开启", "待回复", "已解决", "已关闭"};

    public static ModelManager getInstance() {
        return INSTANCE;
    }

    public List<HelpCenterItem> getHelpCenterItemList(String json) throws JSONException {
        // The body must be a top-level JSON array; an object, such as an error answer, throws
        // JSONException to the caller.
        JSONArray array = new JSONArray(json);
        List<HelpCenterItem> list = new ArrayList<HelpCenterItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // getString coerces a numeric id such as 42 to "42", so ids stay strings.
            list.add(new HelpCenterItem(item.getString("id"), KFSDKEntityBuilder.safeGet(item, "title")));
        }
        return list;
    }

    public List<UserField> getUserFieldList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<UserField> list = new ArrayList<UserField>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new UserField(KFSDKEntityBuilder.safeGet(item, "name"), KFSDKEntityBuilder.safeGet(item, "value")));
        }
        return list;
    }

    public List<Requester> getRequesterList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Requester> list = new ArrayList<Requester>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is turned back into text and parsed again by buildRequester, so one
            // parser serves both list and single-ticket answers.
            list.add(buildRequester(array.getJSONObject(i).toString()));
        }
        return list;
    }

    public Requester buildRequester(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // A missing or non-numeric status reads as 0, and out-of-range values such as 7 or -1 also
        // fall back to index 0, so they show the first state's text.
        int status = object.optInt("status", 0);
        return new Requester(object.getString("id"), KFSDKEntityBuilder.safeGet(object, "title"),
                STATUS[status >= 0 && status < STATUS.length ? status : 0], KFSDKEntityBuilder.safeGet(object, "updated_at"));
    }

    /**
     * Unlike the other list methods it takes an already parsed array; a comment without
     * "attachments" gets an empty list rather than null.
     */
    public List<Comment> getCommentList(JSONArray array) throws JSONException {
        List<Comment> list = new ArrayList<Comment>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            List<Attachment> attachments = new ArrayList<Attachment>();
            JSONArray files = EntityBuilder.safeArray(item, "attachments");
            for (int k = 0; files != null && k < files.length(); k++) {
                JSONObject file = files.getJSONObject(k);
                // An attachment without a token throws JSONException, which aborts the whole
                // comment list.
                String token = file.getString("token");
                attachments.add(new Attachment(token, KFSDKEntityBuilder.safeGet(file, "name"), KFSDKEntityBuilder.safeGet(file, "url")));
            }
            list.add(new Comment(KFSDKEntityBuilder.safeGet(item, "author_name"), KFSDKEntityBuilder.safeGet(item, "content"),
                    KFSDKEntityBuilder.safeGet(item, "created_at"), attachments, MessageStatu.SUCCESS));
        }
        return list;
    }

    /** An agent {id, name}; null when the text is no agent. */
    public Agent buildAgent(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing or null id becomes -100 through safeInt.
            return new Agent(KFSDKEntityBuilder.safeInt(object, "id"), KFSDKEntityBuilder.safeGet(object, "name"));
        } catch (JSONException e) {
            // Text that is not a JSON object gives null, which buildAgents skips.
            return null;
        }
    }
}
