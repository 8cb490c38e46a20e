package com.altatro.ting.core;

import android.content.Context;

import com.altatro.ting.util.UrlUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The process-wide runner of the app's server requests, made once by EudicApplication. Requests
 * (BaseRequest and other work) run on its worker threads and answer there.
 */
public class BackgroundTasks {
    private static BackgroundTasks instance;
    final Context context;
    public final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    public final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private BackgroundTasks(Context context) {
        this.context = context;
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public static void init(Context context) {
        instance = new BackgroundTasks(context.getApplicationContext());
    }

    public static BackgroundTasks getInstance() {
        return instance;
    }

    public void execute(Runnable request) {
        executor.execute(request);
    }

    // issue 7: the listen log

    /** Sends the kept listen logs (AppConfig.addListenLog) to the server; what it took stays kept until then. */
    public void syncListenLog() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = AppConfig.listenLogFile();
                List<String> logs;
                synchronized (AppConfig.class) {
                    if (!file.exists()) return;
                    try {
                        logs = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        return;
                    }
                }
                if (logs.isEmpty()) return;
                String body = "[" + android.text.TextUtils.join(",", logs) + "]";
                try {
                    Response response = client.newCall(new Request.Builder().url(UrlUtils.format("/ting/listenlog"))
                            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build()).execute();
                    response.body().close();
                    if (!response.isSuccessful()) return;
                } catch (IOException e) {
                    return;
                }
                synchronized (AppConfig.class) {
                    try {
                        List<String> now = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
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
}
