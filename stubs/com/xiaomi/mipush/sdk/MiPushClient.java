/*
 * Stand-in for the Xiaomi push SDK, which is not served. There is no push server: it only keeps
 * whether the app asked to be registered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static boolean registered;
    private static String regId;

    public static void registerPush(Context context) {
        registered = true;
        regId = UUID.randomUUID().toString();
    }

    /** The id this registration was given; null before registerPush. */
    public static String getRegId(Context context) {
        return regId;
    }

    /** Push turned off: the registration is dropped. */
    public static void unregisterPush(Context context) {
        registered = false;
        regId = null;
    }
}
