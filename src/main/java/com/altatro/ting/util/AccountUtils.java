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

    /** Adds listening time (ms) to the user's total. */
    public static void recordListenTime(long millis) {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext);
        prefs.edit().putLong("key_listen_millis", prefs.getLong("key_listen_millis", 0) + millis).apply();
    }

    public static String getNickname() {
        return JniApi.getAppSetting("tool_auth_NickName");
    }

    public static void setNickname(String nickname) {
        JniApi.setAppSetting("tool_auth_NickName", nickname);
    }

    /** The nickname, or the user name when there is none. */
    public static String getDisplayName() {
        String nickname = getNickname();
        return TextUtils.isEmpty(nickname) ? getUserName() : nickname;
    }

    public static boolean isCheckedIn() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()).equals(JniApi.getAppSetting("tool_checkin_date"));
    }

    /** The days checked in in a row, as the server last reported them. */
    public static String getCheckinDays() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext)
                .getString("key_user_checkin_continus", "0");
    }

    /**
     * Checks the account in for today on the server; on success the status is kept, the check-in
     * broadcast sent and onDone run (on the main thread), else a toast tells of the failure.
     */
    public static void checkIn(final android.app.Activity activity, final Runnable onDone) {
        com.altatro.ting.core.ApiClient.checkInToday(new com.altatro.common.callback.CheckInCallback<com.altatro.ting.io.model.CheckInResponse>() {
            @Override
            public void onResult(boolean success, com.altatro.ting.io.model.CheckInResponse status) {
                if (!success || !status.ischeckin) {
                    android.widget.Toast.makeText(activity, com.altatro.ting.R.string.tool_checkin_failed, android.widget.Toast.LENGTH_LONG).show();
                    return;
                }
                refreshCheckInStatus();
                android.preference.PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext).edit()
                        .putString("key_user_checkin_continus", String.valueOf(status.continuous)).commit();
                android.support.v4.content.LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(new android.content.Intent("com.altatro.ting.check_in_status_changed"));
                onDone.run();
            }
        });
    }

    /** The VIP centre: the user centre, whose page shows the VIP status and leads to the VIP screens. */
    public static void openVipCenter(android.app.Activity activity) {
        activity.startActivity(new android.content.Intent(activity, com.altatro.ting.ui.UserProfileActivity.class));
    }

    /** The user's total listening time in ms (recordListenTime adds to it). */
    public static long getListenMillis() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext).getLong("key_listen_millis", 0);
    }

    /** Forgets the signed-in account, its VIP end time and its check-in status. */
    public static void logout() {
        for (String key : new String[]{"tool_auth_UserId", "tool_auth_UserName", "tool_auth_NickName", "tool_auth_Token",
                "tool_vip_end_time", "tool_checkin_date"})
            JniApi.setAppSetting(key, "");
        android.preference.PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext).edit()
                .remove("key_user_checkin_continus").commit();
    }
}
