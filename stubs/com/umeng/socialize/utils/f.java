/*
 * Stand-in for the Umeng social SDK's log helper (the SDK is not served): c(tag, message) logs at
 * info level.
 */
package com.umeng.socialize.utils;

import android.util.Log;

public class f {
    public static void c(String tag, String message) {
        Log.i(tag, message);
    }
}
