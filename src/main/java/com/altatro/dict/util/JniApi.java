package com.altatro.dict.util;

import android.content.Context;

import com.altatro.dict.DictConfig;
import com.altatro.dict.LocalStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;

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
        DictConfig.storagePath = root.getAbsolutePath();
    }

    /** Text as the bytes a content column stores; null stays null. */
    public static byte[] getData(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    /** The text of a content column's bytes; null stays null. */
    public static String sendData(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** A stored app setting, or "" when it was never set. */
    public static String getAppSetting(String key) {
        return appcontext.getSharedPreferences("app_setting", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setAppSetting(String key, String value) {
        appcontext.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** A sign-in platform's app key for a language edition: the app setting "api_key_LANG_PLATFORM". */
    public static String getApiKey(String language, String platform) {
        return getAppSetting("api_key_" + language + "_" + platform);
    }

    /** A sign-in platform's app secret: the app setting "api_secret_LANG_PLATFORM". */
    public static String getApiSecret(String language, String platform) {
        return getAppSetting("api_secret_" + language + "_" + platform);
    }
}
