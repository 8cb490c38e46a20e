/*
 * Checks the application's static sleep timer and its notification action names. choose stores an
 * option in preferences and reapplies it, and the test then reads back the static sleepState and
 * sleepCountdown.
 */
package com.altatro.ting;

import android.content.Context;
import android.preference.PreferenceManager;

import com.altatro.ting.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EudicApplicationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void choose(int option) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("key_sleepState", option).commit();
        EudicApplication.applySleepState(context);
    }

    @Test
    public void startUpNamesTheNotificationActionsByLanguage() {
        assertEquals("com.altatro.ting.en.notification_play", Constants.NOTIFICATION_PLAY);
        assertEquals("com.altatro.ting.en.notification_article", Constants.NOTIFICATION_ARTICLE);
    }

    @Test
    public void sleepOptionsGiveTheirCountdowns() {
        // Seconds per option index: option 2 gives 1800, which is 30 minutes, and option 0 gives
        // none.
        int[] seconds = {0, 900, 1800, 3600, 5400};
        // Ending on option 0 leaves the static timer off for later tests, as the resets at the end
        // of the other tests also do.
        for (int option = 4; option >= 0; option--) {
            choose(option);
            assertEquals(option, EudicApplication.sleepState);
            assertEquals(seconds[option], EudicApplication.sleepCountdown);
        }
    }

    @Test
    public void anUnchangedOptionKeepsTheRunningCountdown() {
        choose(1);
        EudicApplication.sleepCountdown = 42;
        // Reapplying the same option must not restart the countdown at 900.
        choose(1);
        assertEquals(42, EudicApplication.sleepCountdown);
        choose(0);
    }

    @Test
    public void countdownIsFormattedAsHoursMinutesSeconds() {
        EudicApplication.sleepCountdown = 5400;
        assertEquals("01:30:00", EudicApplication.formatSleepCountdown());
        EudicApplication.sleepCountdown = 3725;
        // 3725 s is 1 h (3600 s), 2 min (120 s) and 5 s.
        assertEquals("01:02:05", EudicApplication.formatSleepCountdown());
        EudicApplication.sleepCountdown = 0;
    }
}
