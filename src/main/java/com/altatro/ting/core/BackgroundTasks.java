/*
 * Runs the app's network work off the main thread on one shared three-thread pool, with one OkHttp
 * client and one Jackson mapper that every request reuses. init must run once before getInstance,
 * getRequester, request or checkInToday, because they all read the static instance. The listen-log
 * sync reads the log file under the AppConfig class lock, posts it outside the lock, and on
 * success trims only the lines it sent. The other methods post or fetch account data and report
 * through callbacks, on a worker thread unless their comment says otherwise.
 */
package com.altatro.ting.core;

import android.content.Context;

import com.altatro.ting.util.UrlUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The process-wide runner of the app's server requests, made once by EudicApplication. Requests
 * (BaseRequest and other work) run on its worker threads and answer there.
 */
public class BackgroundTasks {
    /**
     * Stays null until init runs, so getInstance and getRequester return null before then.
     */
    private static BackgroundTasks instance;
    final Context context;
    /**
     * Unknown JSON fields are skipped instead of failing the parse, so server replies may carry
     * extra properties.
     */
    public final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    public final OkHttpClient client = new OkHttpClient();
    /**
     * At most three tasks run at once; any further ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private BackgroundTasks(Context context) {
        this.context = context;
        // A connect over 15 s or a read gap over 30 s fails the call with an IOException, which
        // each caller below turns into its failure result.
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by this process-wide object. Calling init again replaces the instance, its client
        // and its pool.
        instance = new BackgroundTasks(context.getApplicationContext());
    }

    public static BackgroundTasks getInstance() {
        return instance;
    }

    public void execute(Runnable request) {
        // The caller gets no result back, so the task must report its own outcome.
        executor.execute(request);
    }

    // The listen log

    /** Sends the kept listen logs (AppConfig.addListenLog) to the server; what it took stays kept until then. */
    public void syncListenLog() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = AppConfig.listenLogFile();
                List<String> logs;
                // The same class lock guards the trimming pass below; the upload runs between the
                // two locked blocks, so the file is not held during the network call.
                synchronized (AppConfig.class) {
                    if (!file.exists()) return;
                    try {
                        logs = readLines(file);
                    } catch (IOException e) {
                        // A read failure ends this sync with the file untouched; the logs go out
                        // on a later call.
                        return;
                    }
                }
                if (logs.isEmpty()) return;
                // Each stored line becomes one array element, e.g. lines {"a":1} and {"b":2} give
                // [{"a":1},{"b":2}], so each line must already be a JSON value.
                String body = "[" + android.text.TextUtils.join(",", logs) + "]";
                try {
                    Response response = client.newCall(new Request.Builder().url(UrlUtils.format("/ting/listenlog"))
                            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build()).execute();
                    // The body is closed before the status check so the connection is released on
                    // both paths; on an error status or IOException the file is left as it is.
                    response.body().close();
                    if (!response.isSuccessful()) return;
                } catch (IOException e) {
                    return;
                }
                synchronized (AppConfig.class) {
                    try {
                        // Reread because lines may have been added while the upload was running.
                        List<String> now = readLines(file);
                        // FileWriter truncates the file at once, which is why the rewrite stays
                        // inside the lock.
                        FileWriter out = new FileWriter(file);
                        try {
                            for (String line : now.subList(Math.min(now.size(), logs.size()), now.size()))
                                out.write(line + "\n");
                        } finally {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns every line without its terminator; the reader is closed even when a read throws.
     */
    private static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            for (String line; (line = in.readLine()) != null; ) lines.add(line);
        } finally {
            in.close();
        }
        return lines;
    }

    // Language levels, check-in and plain requests

    public static BackgroundTasks getRequester() {
        // Returns the same shared instance as getInstance.
        return instance;
    }

    /** The language levels, each enabled when the signed-in user picked it; null data on failure. */
    public void fetchLanguageLevels(final com.altatro.common.callback.CheckInCallback<com.altatro.ting.io.model.TingLanguageLevel[]> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                com.altatro.ting.io.model.TingLanguageLevel[] levels = null;
                try {
                    // The token is URL-encoded so characters such as & or + in it cannot break the
                    // query string.
                    Response response = client.newCall(new Request.Builder().url(UrlUtils.format("/ting/languagelevels") + "?token="
                            + java.net.URLEncoder.encode(com.altatro.dict.util.JniApi.getAppSetting("tool_auth_Token"), "UTF-8")).build()).execute();
                    // body().string() reads the whole reply and closes it; the else branch closes
                    // it unread to free the connection.
                    if (response.isSuccessful())
                        levels = objectMapper.readValue(response.body().string(), com.altatro.ting.io.model.TingLanguageLevel[].class);
                    else response.body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Success is true only when parsing produced an array; an HTTP error or
                // IOException gives false with null data.
                callback.onResult(levels != null, levels);
            }
        });
    }

    /** Saves the picked language levels (a JSON array of ids) for the signed-in user; answers on the main thread. */
    public void saveTags(final String tags, final android.app.Activity activity, final com.altatro.common.callback.ResultCallback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null on success; otherwise it holds the server's status message or the
                // exception's message.
                String error = null;
                try {
                    java.util.Map<String, String> form = new java.util.HashMap<String, String>();
                    form.put("token", com.altatro.dict.util.JniApi.getAppSetting("tool_auth_Token"));
                    form.put("tags", tags);
                    Response response = ApiClient.post("/ting/languagelevels", form);
                    response.body().close();
                    if (!response.isSuccessful()) error = response.message();
                } catch (IOException e) {
                    // String.valueOf turns a null exception message into the text "null", so a
                    // failure never leaves error null, which would read as success.
                    error = String.valueOf(e.getMessage());
                }
                // Copied into a final local because the inner Runnable can only capture final
                // variables.
                final String message = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(message == null, message);
                    }
                });
            }
        });
    }

    /** A GET of the URL, answered to the OkHttp callback on a worker thread. */
    public static void request(String url, com.squareup.okhttp.Callback callback) {
        // Enqueued on OkHttp's own dispatcher, not this class's pool, so it does not take one of
        // the three workers.
        instance.client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * Checks the signed-in account in for today; the code is 1 when checked in now, 2 when it
     * already was, 0 on failure. Answers on a worker thread.
     */
    public static void checkInToday(final com.altatro.common.callback.StatusCallback callback) {
        instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Read before the post so the result can tell a fresh check-in (1) from an account
                // already checked in (2).
                boolean before = com.altatro.ting.util.AccountUtils.isCheckedIn();
                String body = null;
                try {
                    body = ApiClient.postCheckIn();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null body, from an IOException or a null return of ApiClient.postCheckIn,
                // gives code 0 without refreshing the stored status.
                if (body == null) {
                    callback.onResult(0, null);
                    return;
                }
                // The stored check-in status is refreshed only after a post that returned a body.
                com.altatro.ting.util.AccountUtils.refreshCheckInStatus();
                callback.onResult(before ? 2 : 1, body);
            }
        });
    }
}
