package com.altatro.dict.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.altatro.dict.LocalStorage;

import java.io.File;

/**
 * The dictionary library's entry point.
 */
public class JniApi {
    public static Context appcontext;

    /** Keeps the application context and checks that the storage root can be written. */
    public static void init(Context context) {
        appcontext = context.getApplicationContext();
        File root = appcontext.getExternalFilesDir(null);
        if (root == null) root = appcontext.getFilesDir();
        LocalStorage.MAIN_PATH_SUCCESS = (root.isDirectory() || root.mkdirs()) && root.canWrite();
    }

    /** One of the app's stored settings; "" when it was never set. */
    public static String getAppSetting(String key) {
        SharedPreferences settings = appcontext.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }
}
