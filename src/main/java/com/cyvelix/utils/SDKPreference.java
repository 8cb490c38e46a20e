package com.cyvelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored state: the outcome of the last user init and the user's token, and the
 * help-desk address setting.
 */
public class SDKPreference {
    private static final String NAME = "kf5_sdk";
    /** Setting: the help desk's base URL. Unset, it is https://<the host the app's UserInfo names>/sdk/v1. */
    public static final String KEY_HELP_DESK_URL = "help_desk_url";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getHelpDeskUrl(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getString(KEY_HELP_DESK_URL, "https://" + prefs.getString("help_address", "") + "/sdk/v1");
    }

    public static void setHelpDeskUrl(Context context, String url) {
        prefs(context).edit().putString(KEY_HELP_DESK_URL, url).commit();
    }

    public static void saveHelpAddress(Context context, String helpAddress) {
        prefs(context).edit().putString("help_address", helpAddress).commit();
    }

    public static void saveLoginSuccess(Context context, String token) {
        prefs(context).edit().putBoolean("login_success", true).putString("token", token).remove("failure_info").commit();
    }

    public static void saveLoginFailure(Context context, String info) {
        prefs(context).edit().putBoolean("login_success", false).putString("failure_info", info).commit();
    }

    public static boolean isLoginSuccess(Context context) {
        return prefs(context).getBoolean("login_success", false);
    }

    public static String getFailureInfo(Context context) {
        return prefs(context).getString("failure_info", "客服系统尚未登录，请稍后再试");
    }

    public static String getUserToken(Context context) {
        return prefs(context).getString("token", "");
    }

    // The chat
    /** Setting: the chat server's address; unset, the chat host. */
    public static final String KEY_CHAT_URL = "chat_url";

    public static String getChatUrl(Context context) {
        return prefs(context).getString(KEY_CHAT_URL, "https://sdk-chat.kf5.com");
    }

    public static void setChatUrl(Context context, String url) {
        prefs(context).edit().putString(KEY_CHAT_URL, url).commit();
    }

    /** The message sent while waiting in the queue: its content and tag ("" for none). */
    public static void insertQueueMessage(Context context, String content, String tag) {
        prefs(context).edit().putString("queue_content", content).putString("queue_tag", tag).commit();
    }

    public static String getQueueTag(Context context) {
        return prefs(context).getString("queue_tag", "");
    }
}
