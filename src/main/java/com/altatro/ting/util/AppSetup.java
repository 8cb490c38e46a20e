package com.altatro.ting.util;

import android.content.Context;

import com.altatro.ting.EudicApplication;

/**
 * Start-up work on the stored settings.
 */
public class AppSetup {
    /** A sleep timer does not outlive the process, so its stored option starts cleared. */
    public static void init(Context context) {
        EudicApplication.resetSleepState(context);
    }
}
