/*
 * Stand-in for the Xiaomi push SDK, which is not served. There is no push server: it only keeps
 * whether the app asked to be registered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static boolean registered;

    public static void registerPush(Context context) {
        registered = true;
    }
}
