package com.altatro.ting.util;

import android.preference.PreferenceManager;

import com.altatro.dict.util.JniApi;

/**
 * Server addresses. The content server's address is the setting "key_server_host".
 */
public class UrlUtils {
    public static final String DEFAULT_HOST = "http://api.dictapp.example";

    /** A path on the content server as a full URL; a full URL is kept as it is. */
    public static String format(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        String host = PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext)
                .getString("key_server_host", DEFAULT_HOST);
        return host + (path.startsWith("/") ? "" : "/") + path;
    }

    /** The address of an article's media; noCache asks past any cache on the way. */
    public static String getMediaUrl(String uuid, boolean noCache) {
        return format("/ting/media/" + uuid) + (noCache ? "?t=" + System.currentTimeMillis() : "");
    }

    /**
     * A web page address for the signed-in user: a path or the default host goes to the content
     * server, and {userid}, {version} and {token} are filled in.
     */
    public static String signUrl(String url) {
        url = format(url.startsWith(DEFAULT_HOST) ? url.substring(DEFAULT_HOST.length()) : url);
        try {
            return url.replace("{userid}", java.net.URLEncoder.encode(JniApi.getAppSetting("tool_auth_UserId"), "UTF-8"))
                    .replace("{version}", java.net.URLEncoder.encode(Navigator.getVersionName(JniApi.appcontext), "UTF-8"))
                    .replace("{token}", java.net.URLEncoder.encode(JniApi.getAppSetting("tool_auth_Token"), "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
