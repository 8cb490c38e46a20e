package com.altatro.ting.util;

import android.content.Context;

/**
 * Usage records and the local files kept for the user.
 */
public class Analytics {
    static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
