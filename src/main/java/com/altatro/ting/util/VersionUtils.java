/*
 * Tells whether the device runs Android KitKat or any later release.
 */
package com.altatro.ting.util;

import android.os.Build;

public class VersionUtils {
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
