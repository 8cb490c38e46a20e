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

    /** Where an article's media file is kept offline; create makes its folder. */
    public static File getMediaFile(String uuid, boolean create) {
        File root = DictConfig.extraStoragePath != null ? new File(DictConfig.extraStoragePath)
                : appContext.getExternalFilesDir(null);
        File dir = new File(root != null ? root : appContext.getFilesDir(), "media");
        if (create) dir.mkdirs();
        return new File(dir, uuid);
    }

    /** Counts the visits of a page (by its activity) in the usage records. */
    public static void trackPage(android.app.Activity activity) {
        if (activity == null) return;
        android.content.SharedPreferences pages = appContext.getSharedPreferences("analytics_pages", Context.MODE_PRIVATE);
        String page = activity.getClass().getSimpleName();
        pages.edit().putInt(page, pages.getInt(page, 0) + 1).apply();
    }

    /** Where the signed-in user's avatar image is kept. */
    public static String getAvatarPath() {
        return new File(appContext.getFilesDir(), "avatar").getPath();
    }

    /** Signing out without keeping local data: the user's avatar, levels and listening time go. */
    public static void deleteLocalUserData(android.app.Activity activity) {
        new File(getAvatarPath()).delete();
        android.preference.PreferenceManager.getDefaultSharedPreferences(appContext).edit().remove("key_lan_tags")
                .remove("key_listen_millis").remove("key_ting_update_avatar").commit();
        com.altatro.dict.util.JniApi.setAppSetting("tool_local_data_user", "");
    }

    /** Signing out keeping local data: notes whose data stays on the device. */
    public static void keepLocalUserData(android.app.Activity activity) {
        com.altatro.dict.util.JniApi.setAppSetting("tool_local_data_user", AccountUtils.getUserName());
    }

    /** Counts the switches to another storage volume (setting "analytics_extra_storage"). */
    public static void trackExtraStorage() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putInt("analytics_extra_storage", prefs.getInt("analytics_extra_storage", 0) + 1).apply();
    }
}
