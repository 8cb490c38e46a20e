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

    /** Where a downloaded article's audio or video is kept. */
    public static File getMediaFile(String uuid, boolean video) {
        File dir = new File(DictConfig.storagePath, "media");
        dir.mkdirs();
        return new File(dir, uuid + (video ? ".mp4" : ".mp3"));
    }
}
