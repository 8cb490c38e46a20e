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
        java.io.File root = appContext.getExternalFilesDir(null);
        java.io.File dir = new java.io.File(root != null ? root : appContext.getFilesDir(), "media");
        if (create) dir.mkdirs();
        return new java.io.File(dir, uuid);
    }
}
