package com.altatro.ting.util;

import android.content.Context;

import com.altatro.dict.DictConfig;

import java.io.File;

/**
 * Usage records and the local files kept for the user.
 */
public class Analytics {
    static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    // issue 7
    /** Where an article's media file is kept offline; create makes its folder. */
    public static java.io.File getMediaFile(String uuid, boolean create) {
        java.io.File root = DictConfig.extraStoragePath != null ? new File(DictConfig.extraStoragePath)
                : appContext.getExternalFilesDir(null);
        java.io.File dir = new java.io.File(root != null ? root : appContext.getFilesDir(), "media");
        if (create) dir.mkdirs();
        return new java.io.File(dir, uuid);
    }

    // issue 11
    /** Counts the switches to another storage volume (setting "analytics_extra_storage"). */
    public static void trackExtraStorage() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putInt("analytics_extra_storage", prefs.getInt("analytics_extra_storage", 0) + 1).apply();
    }
}
