package com.altatro.ting.util;

import android.text.TextUtils;

import com.altatro.dict.util.JniApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in account, kept in the dictionary library's app settings.
 */
public class AccountUtils {
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(JniApi.getAppSetting("tool_auth_UserId"));
    }

    /** VIP while the VIP end time (ms) that the server last reported lies ahead. */
    public static boolean isVip() {
        String end = JniApi.getAppSetting("tool_vip_end_time");
        return !TextUtils.isEmpty(end) && Long.parseLong(end) > System.currentTimeMillis();
    }

    public static String getUserName() {
        return JniApi.getAppSetting("tool_auth_UserName");
    }

    /** Notes that the account has checked in today (app setting "tool_checkin_date"). */
    public static void refreshCheckInStatus() {
        JniApi.setAppSetting("tool_checkin_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
    }

    // issue 7
    /** Adds listening time (ms) to the user's total. */
    public static void recordListenTime(long millis) {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext);
        prefs.edit().putLong("key_listen_millis", prefs.getLong("key_listen_millis", 0) + millis).apply();
    }
}
