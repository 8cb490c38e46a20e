package com.altatro.ting.core;

import android.content.Context;

/**
 * The process-wide runner of the app's server requests, made once by EudicApplication.
 */
public class BackgroundTasks {
    private static BackgroundTasks instance;
    final Context context;

    private BackgroundTasks(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new BackgroundTasks(context.getApplicationContext());
    }

    public static BackgroundTasks getInstance() {
        return instance;
    }
}
