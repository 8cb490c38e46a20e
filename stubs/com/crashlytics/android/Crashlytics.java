/*
 * Stand-in for the Crashlytics crash reporter, which is not served. It reports nothing: crashes
 * stay with the platform's own handler.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    public static void start(Context context) {
        Log.i("Crashlytics", "crash reporting is not available in this build");
    }
}
