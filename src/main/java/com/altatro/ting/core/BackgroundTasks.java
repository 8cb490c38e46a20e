package com.altatro.ting.core;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.OkHttpClient;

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
}
