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

    // Profile changes on the account server (blocking: call off the main thread)

    /** Uploads the image as the signed-in account's avatar; true when the server took it. */
    public boolean uploadAvatar(java.io.File file) {
        try {
            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(com.altatro.ting.util.UrlUtils.format("/account/avatar") + "?token="
                            + java.net.URLEncoder.encode(JniApi.getAppSetting("tool_auth_Token"), "UTF-8"))
                    .post(com.squareup.okhttp.RequestBody.create(com.squareup.okhttp.MediaType.parse("image/jpeg"), file)).build();
            com.squareup.okhttp.Response response = com.altatro.ting.core.BackgroundTasks.getInstance().client.newCall(request).execute();
            response.body().close();
            return response.isSuccessful();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Sets the signed-in account's nickname on the server: 1 when done, 0 when refused or unreachable. */
    public int updateNickname(String nickname) {
        try {
            java.util.Map<String, String> form = new java.util.HashMap<String, String>();
            form.put("token", JniApi.getAppSetting("tool_auth_Token"));
            form.put("nickname", nickname);
            com.squareup.okhttp.Response response = com.altatro.ting.core.ApiClient.post("/account/nickname", form);
            response.body().close();
            return response.isSuccessful() ? 1 : 0;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
