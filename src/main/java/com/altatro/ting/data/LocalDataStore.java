package com.altatro.ting.data;

import android.content.Context;

import com.altatro.dict.util.JniApi;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The signed-in account as the app keeps it, in the dictionary library's app settings.
 */
public class LocalDataStore {
    final Context context;

    public LocalDataStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps the account the account server signed in. Its VIP end time is unknown until the next
     * VIP refresh, so an earlier account's is dropped.
     */
    public void saveAccount(JsonNode account) {
        JniApi.setAppSetting("tool_auth_UserId", account.path("user_id").asText());
        JniApi.setAppSetting("tool_auth_UserName", account.path("user_name").asText());
        JniApi.setAppSetting("tool_auth_NickName", account.path("nickname").asText());
        JniApi.setAppSetting("tool_auth_Token", account.path("token").asText());
        JniApi.setAppSetting("tool_vip_end_time", "");
    }
}
