/*
 * Sets up the app process and keeps process-wide static state. onCreate fills the notification
 * action names in Constants, then starts Crashlytics, JniApi, analytics, ad options, background
 * tasks and app setup. Only when LocalStorage.MAIN_PATH_SUCCESS holds does it also start push
 * registration and the offline cache service. A sleep timer is kept here too: the chosen option is
 * stored in default SharedPreferences under key_sleepState, and applySleepState turns it into a
 * per-second countdown. At zero the countdown sends a key_notif_close_reader local broadcast and
 * resets the option to 0.
 */
package com.altatro.ting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.altatro.dict.LocalStorage;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.core.Constants;
import com.altatro.ting.io.model.HomepageConfigModel;
import com.altatro.ting.service.OfflineCacheService;
import com.altatro.ting.ui.BaseActivity;
import com.altatro.ting.util.Analytics;
import com.altatro.ting.util.AppSetup;
import com.altatro.ting.util.other.PushRegistration;
import com.youdao.sdk.common.YouDaoAd;

import java.util.Timer;
import java.util.TimerTask;

public class EudicApplication extends MultiDexApplication {
    public static final String APP_TAG = "Altatro.ting";
    /**
     * Seconds left in the running sleep countdown, decremented once a second on the timer thread;
     * cancelSleepTimer sets it back to 0.
     */
    public static int sleepCountdown;
    /**
     * Sleep option last applied, 0 for off and 1 to 4 for a duration; applySleepState returns
     * early when the stored option matches it.
     */
    public static int sleepState;
    /**
     * A new Timer is made before each countdown, because a cancelled Timer cannot schedule tasks
     * again; it is null until the first countdown.
     */
    private static Timer sleepTimer;
    private static TimerTask sleepTask;

    public static HomepageConfigModel homepageConfig;
    private static BaseActivity currentActivity;
    public static void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }
    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override public void onCreate() {
        super.onCreate();
        // Runs before the other setup calls, so the Constants action names are already set when
        // they run.
        initNotificationKeys();
        Crashlytics.start(this);
        JniApi.init(this);
        Analytics.init(this);
        YouDaoAd.getYouDaoOptions().setWifiEnabled(false);
        YouDaoAd.getYouDaoOptions().setPositionEnabled(false);
        BackgroundTasks.init(this);
        AppSetup.init(this);

        // When MAIN_PATH_SUCCESS is false, push registration and the service are skipped. An
        // exception from either is swallowed so onCreate still completes, and if
        // PushRegistration.init throws, the service is not started.
        if (LocalStorage.MAIN_PATH_SUCCESS) {
            try {
                PushRegistration.init(this);
                startOfflineCacheService();
            } catch (Exception e) {
            }
        }
    }

    private void initNotificationKeys() {
        // Action names carry the LANGUAGE resource, giving
        // "com.altatro.ting.<language>.notification_play" and so on, so each language build has its
        // own action strings.
        String prefix = "com.altatro.ting." + this.getString(R.string.LANGUAGE);
        Constants.NOTIFICATION_TRANSLATION = prefix + ".notification_translation";
        Constants.NOTIFICATION_CLOSE = prefix + ".notification_close";
        Constants.NOTIFICATION_PLAY = prefix + ".notification_play";
        Constants.NOTIFICATION_PAUSE = prefix + ".notification_pause";
        Constants.NOTIFICATION_PLAY_OR_PAUSE = prefix + ".notification_play_or_pause";
        Constants.NOTIFICATION_PREVLINE = prefix + ".notification_prevline";
        Constants.NOTIFICATION_NEXTLINE = prefix + ".notification_nextline";
        Constants.NOTIFICATION_ARTICLE = prefix + ".notification_article";
    }

    private void startOfflineCacheService() {
        JniApi.appcontext.startService(new Intent(JniApi.appcontext, OfflineCacheService.class));
    }

    /**
     * Stores option 0 and cancels any countdown without making a new Timer. The sleepState field
     * keeps its old value, so the next applySleepState sees a change and sets it to 0.
     */
    public static void resetSleepState(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt("key_sleepState", 0).commit();
        cancelSleepTimer(false);
    }

    public static void applySleepState(final Context context) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            int state = pref.getInt("key_sleepState", 0);
            // An unchanged option returns here, so repeated calls do not restart a running
            // countdown.
            if (state == sleepState) return;

            // A new Timer is made only for a nonzero option, which startSleepCountdown needs; for
            // 0 the old countdown is only cancelled.
            cancelSleepTimer(state != 0);
            switch (state) {
                case 0: break;
                // Durations in seconds: option 1 is 15 minutes, 2 is 30, 3 is 60 and 4 is 90.
                // Other values start nothing but are still recorded below.
                case 1: startSleepCountdown(context, 900);break;
                case 2: startSleepCountdown(context, 1800);break;
                case 3: startSleepCountdown(context, 3600);break;
                case 4: startSleepCountdown(context, 5400);break;
                default: break;
            }
            sleepState = state;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startSleepCountdown(final Context context, int countdown) {
        sleepCountdown = countdown;
        sleepTask = new TimerTask() {
            @Override
            public void run() {
                sleepCountdown--;
                if (sleepCountdown == 0) {
                    cancelSleepTimer(false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("key_notif_close_reader"));
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    // Clears the stored option and the applied one, so the countdown does not
                    // come back on the next applySleepState and picking an option starts it anew.
                    pref.edit().putInt("key_sleepState", 0).commit();
                    sleepState = 0;
                }
            }
        };
        // The first tick comes after 1000 ms and the next every 1000 ms after that; starting from
        // 900, the count reaches 0 on the 900th tick, about 15 minutes later.
        sleepTimer.schedule(sleepTask, 1000, 1000);
    }

    public static void setHomepageConfig(HomepageConfigModel config) {
        homepageConfig = config;
    }

    private static void cancelSleepTimer(boolean recreateTimer) {
        try {
            if (sleepTask != null) sleepTask.cancel();
            if (sleepTimer != null) sleepTimer.cancel();
            sleepCountdown = 0;
            if (recreateTimer) sleepTimer = new Timer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatSleepCountdown() {
        // Splits the seconds into hours, minutes and seconds, each padded to two digits. For 3725:
        // h is 1, m is (3725 - 3600) / 60 = 2, s is 3725 - 120 - 3600 = 5, giving 01:02:05.
        int h = sleepCountdown / 3600;
        int m = (sleepCountdown - (h * 60 * 60)) / 60;
        int s = sleepCountdown - (m * 60) - (h * 60 * 60);

        String hh = String.valueOf(h);
        if (h < 10) hh = "0" + hh;
        String mm = String.valueOf(m);
        if (m < 10) mm = "0" + mm;
        String ss = String.valueOf(s);
        if (s < 10) ss = "0" + ss;

        return hh + ":" + mm + ":" + ss;
    }

    @Override public void onTerminate() {
        super.onTerminate();
        cancelSleepTimer(false);
    }
}
