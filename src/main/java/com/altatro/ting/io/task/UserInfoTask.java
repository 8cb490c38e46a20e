/*
 * Builds the account endpoint URL with the stored auth token URL-encoded as the token query
 * parameter. It then runs the call synchronously on whatever thread runs the task and hands the
 * body text to the callback.
 */
package com.altatro.ting.io.task;

import android.content.Context;

import com.altatro.common.callback.RequestCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.util.UrlUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Loads the signed-in account's user information from the account server (as JSON text); run it
 * with BackgroundTasks.execute.
 */
public class UserInfoTask implements Runnable {
    final Context context;
    final RequestCallback<String> callback;

    public UserInfoTask(Context context, RequestCallback<String> callback) {
        // Keeping the application context stops a pending task from holding on to an activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void run() {
        // Declared outside the try so onFailure can receive it; it is still null when encoding the
        // token throws, since UnsupportedEncodingException is an IOException.
        Request request = null;
        try {
            request = new Request.Builder().url(UrlUtils.format("/account/userinfo") + "?token="
                    + URLEncoder.encode(JniApi.getAppSetting("tool_auth_Token"), "UTF-8")).build();
            Response response = BackgroundTasks.getInstance().client.newCall(request).execute();
            // A non-2xx status is reported through onSuccess with null, not through onFailure.
            callback.onSuccess(response.isSuccessful() ? response.body().string() : null);
        } catch (IOException e) {
            callback.onFailure(request, e);
        }
    }
}
