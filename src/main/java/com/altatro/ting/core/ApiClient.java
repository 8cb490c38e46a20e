package com.altatro.ting.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.altatro.common.callback.CheckInCallback;
import com.altatro.common.callback.ResultCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.io.model.CheckInResponse;
import com.altatro.ting.util.UrlUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The account API on the content server: sign-in calls, the check-in status and the VIP end
 * time. Calls for the signed-in account carry its token; callbacks answer on the main thread.
 */
public class ApiClient {
    private static ApiClient instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    /** A form POST to the account API. Throws when the server cannot be reached. */
    public static Response post(String path, Map<String, String> params) throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) form.add(param.getKey(), param.getValue());
        Request request = new Request.Builder().url(UrlUtils.format(path)).post(form.build()).build();
        return BackgroundTasks.getInstance().client.newCall(request).execute();
    }

    /** A GET for the signed-in account; null unless the server answers it. */
    static String getForAccount(String path) throws IOException {
        String url = UrlUtils.format(path) + "?token=" + URLEncoder.encode(JniApi.getAppSetting("tool_auth_Token"), "UTF-8");
        Response response = BackgroundTasks.getInstance().client.newCall(new Request.Builder().url(url).build()).execute();
        if (response.isSuccessful()) return response.body().string();
        response.body().close();
        return null;
    }

    /** Today's check-in status of the signed-in account: checked in today, and the day counts. */
    public static void checkIn(final CheckInCallback<CheckInResponse> callback) {
        answerCheckIn(false, callback);
    }

    /** The check-in status, after checking in for today when checkIn is set, answered on the main thread. */
    private static void answerCheckIn(final boolean checkIn, final CheckInCallback<CheckInResponse> callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                CheckInResponse status = null;
                try {
                    String body = checkIn ? postCheckIn() : getForAccount("/account/checkin");
                    if (body != null) status = BackgroundTasks.getInstance().objectMapper.readValue(body, CheckInResponse.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final CheckInResponse result = status;
                getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result != null, result);
                    }
                });
            }
        });
    }

    /**
     * Asks the server for the signed-in account's VIP end time and keeps it as the app setting
     * "tool_vip_end_time" (ms), which AccountUtils.isVip reads.
     */
    public void updateVipEndTime(final ResultCallback<String> callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    String body = getForAccount("/account/vip");
                    if (body == null) error = "no VIP status";
                    else JniApi.setAppSetting("tool_vip_end_time", String.valueOf(BackgroundTasks.getInstance().objectMapper.readTree(body).path("vip_end_time").asLong()));
                } catch (IOException e) {
                    error = String.valueOf(e.getMessage());
                }
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(message == null, message);
                    }
                });
            }
        });
    }

    /** Checks the signed-in account in for today (the server keeps one check-in a day); answers the status after it. */
    public static void checkInToday(final CheckInCallback<CheckInResponse> callback) {
        answerCheckIn(true, callback);
    }

    /** POSTs today's check-in; the server's answer, or null unless it answers it. */
    static String postCheckIn() throws IOException {
        Response response = post("/account/checkin", java.util.Collections.singletonMap("token", JniApi.getAppSetting("tool_auth_Token")));
        if (response.isSuccessful()) return response.body().string();
        response.body().close();
        return null;
    }
}
