/*
 * Stand-in for the Xiaomi push SDK, which is not served. There is no push server: it only keeps
 * the registration id the app was given.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static String regId;

    public static void registerPush(Context context) {
        regId = UUID.randomUUID().toString();
    }

    /** The id this registration was given; null before registerPush. */
    public static String getRegId(Context context) {
        return regId;
    }

    /** Push turned off: the registration is dropped. */
    public static void unregisterPush(Context context) {
        regId = null;
    }
}
