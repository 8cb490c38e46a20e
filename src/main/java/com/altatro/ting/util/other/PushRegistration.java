package com.altatro.ting.util.other;

import android.content.Context;
import android.preference.PreferenceManager;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Registers the app with the push service unless the user turned push off in the settings.
 */
public class PushRegistration {
    public static void init(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEY_ALLOW_PUSH", true))
            MiPushClient.registerPush(context);
    }

    /** Push was turned on in the settings: registers with the push service. */
    public static void enablePush(android.app.Activity activity) {
        MiPushClient.registerPush(activity.getApplicationContext());
    }
}
