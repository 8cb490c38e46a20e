/*
 * Covers the settings screens: the main settings list, the reader settings, the sleep and theme
 * lists, the display list and the storage switch. The helpers tap list rows through each list's
 * click listener and press a dialog's positive button, draining the main looper after each action
 * so posted work has run before the asserts. Stored values are read back from the default shared
 * preferences the screens write to. tearDown resets and re-applies the sleep state, so a countdown
 * started in one test does not carry over into later ones.
 */
package com.altatro.ting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.dict.DictConfig;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.EudicApplication;
import com.altatro.ting.R;
import com.altatro.ting.ui.adapter.SettingListAdapter;
import com.altatro.ting.ui.fragment.SettingFragmentView;
import com.altatro.ting.util.Analytics;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        EudicApplication.resetSleepState(RuntimeEnvironment.getApplication());
        EudicApplication.applySleepState(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list position as the user would: through the list's click listener. */
    private static void tap(ListView list, int position) {
        // The listener is invoked directly with a null view; the row views themselves are not used
        // by these tests.
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        idle();
    }

    private static void pressPositive() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void appSettingRowsWriteTheSettingsTheAppReads() {
        // Registering for push first gives a registration id, so turning push off can be seen to
        // clear it and turning it back on to restore it.
        MiPushClient.registerPush(RuntimeEnvironment.getApplication());
        SettingListActivity activity = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        assertEquals(activity.getString(R.string.setting_login_cell),
                ((TextView) activity.findViewById(R.id.userinfo_text)).getText().toString());

        activity.findViewById(R.id.wifi_lay).performClick();
        // Each row flips one boolean. The defaults passed to getBoolean are the opposite of the
        // expected value, so a read that finds no stored key fails the assert.
        assertFalse(prefs.getBoolean("Key_Subscribe_Wifi_Only", true));
        activity.findViewById(R.id.wifi_play).performClick();
        assertTrue(prefs.getBoolean("reader_setting_use_wlan", false));
        activity.findViewById(R.id.orientation_lay).performClick();
        assertFalse(prefs.getBoolean("KEY_SUPPORT_ORIENTATION_LANDSCAPE", true));
        // Turning landscape support off also locks the activity to portrait at once.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.findViewById(R.id.push_setting_lay).performClick();
        assertFalse(prefs.getBoolean("KEY_ALLOW_PUSH", true));
        assertNull(MiPushClient.getRegId(activity));
        activity.findViewById(R.id.push_setting_lay).performClick();
        assertNotNull(MiPushClient.getRegId(activity));

        activity.findViewById(R.id.reader_lay).performClick();
        assertEquals(ReaderSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.localstorage_lay).performClick();
        assertEquals(SwitchLocalStorageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionInfoLeadsToTheHelpPageAtItsSetting() throws Exception {
        com.altatro.server.ContentServer server = com.altatro.server.ContentServer.start(com.altatro.server.ContentServer.DATA);
        // The help host is stored before the settings screen is built, so the about page loads
        // from this test's server.
        prefs.edit().putString("key_help_host", server.url()).commit();
        SettingListActivity activity = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        activity.findViewById(R.id.about_version_lay).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = ((com.altatro.ting.ui.view.ExProgressWebView) about.findViewById(R.id.aboutapp_web)).getWebView();
        String page = server.url() + "/content/help/6.0/qa.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // A 200 response shows that the page the WebView was pointed at exists on the server.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(page).openConnection()).getResponseCode());
        server.stop();
    }

    @Test
    public void readerSettingTogglesWriteTheirSettingsAndVipRowsGoToPurchase() {
        Activity activity = Robolectric.buildActivity(ReaderSettingActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // non-VIP: the purchase section comes first, then translation (header at 2), playback (8),
        // display (15) and advanced
        String[] keys = {"key_tapCaptureMode", "key_autoSpeak", "key_autoAddWordList", "key_player_volume_open",
                "reader_setting_keep_screen_on", "reader_setting_auto_play", "reader_setting_desk_lrc",
                "key_player_highlight_center", "key_use_legacy_player"};
        // The positions skip the section headers at 2, 8 and 15, and each position lines up with
        // the key and default at the same index.
        int[] positions = {5, 6, 7, 9, 10, 11, 12, 20, 22};
        boolean[] defaults = {true, false, false, false, true, true, false, false, false};
        for (int i = 0; i < keys.length; i++) {
            tap(list, positions[i]);
            // The key doubles as the failure message. One tap must store the opposite of the row's
            // default.
            assertEquals(keys[i], !defaults[i], prefs.getBoolean(keys[i], defaults[i]));
        }

        tap(list, 4); // word explanations: VIP only
        // Confirming the VIP-only prompt leads to the purchase screen.
        pressPositive();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Row 14 opens the sleep list, with the static mode set to SLEEPMODE before that screen
        // starts.
        tap(list, 14);
        assertEquals(ReaderSettingType.SLEEPMODE, ReaderSettingListActivity.mode);
        assertEquals(ReaderSettingListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDeskLyricsTipClosesWhenItsScreenIsRecreated() {
        String brand = Build.BRAND;
        // BRAND is a static field, so it is replaced by reflection and restored in the finally
        // block to keep other tests on the real value.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        try {
            ActivityController<ReaderSettingActivity> controller = Robolectric.buildActivity(ReaderSettingActivity.class).setup();
            tap((ListView) controller.get().findViewById(android.R.id.list), 12);
            assertTrue(prefs.getBoolean("reader_setting_desk_lrc", false));
            // Turning desk lyrics on under this brand shows a fragment tagged "md". After the
            // screen is recreated, that fragment must be gone.
            assertNotNull(controller.get().getFragmentManager().findFragmentByTag("md"));
            controller.recreate();
            idle();
            assertNull(controller.get().getFragmentManager().findFragmentByTag("md"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    @Test
    public void sleepListStartsTheCountdownAndShowsIt() throws Exception {
        // mode is static and read when the list screen is built, so it is set beforehand.
        ReaderSettingListActivity.mode = ReaderSettingType.SLEEPMODE;
        ReaderSettingListActivity activity = Robolectric.buildActivity(ReaderSettingListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        TextView time = (TextView) activity.findViewById(R.id.bottom_time_text);
        tap(list, 2); // 15 minutes
        assertEquals(1, prefs.getInt("key_sleepState", 0));
        // Fifteen minutes is 900, so a value above 890 allows for a little time having passed
        // since the tap.
        assertTrue(EudicApplication.sleepCountdown > 890);
        assertEquals(View.VISIBLE, time.getVisibility());
        // Polls up to 100 times every 20 ms, draining the looper each time, until the countdown
        // text has been filled in.
        for (int i = 0; i < 100 && time.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        // A countdown from 15 minutes shows text that begins with "00:1".
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("00:1"));

        tap(list, 1); // off
        // Choosing "off" zeroes the countdown and hides the time text.
        assertEquals(0, EudicApplication.sleepCountdown);
        assertEquals(View.GONE, time.getVisibility());
    }

    @Test
    public void aNonVipUserPickingTheSixthThemeIsSentToPurchase() {
        ReaderSettingListActivity.mode = ReaderSettingType.THEMEMODE;
        ReaderSettingListActivity activity = Robolectric.buildActivity(ReaderSettingListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        tap(list, 3);
        // Row 3 stores theme 2, so the theme index is one less than the row position, and row 6 is
        // theme 5, the sixth theme.
        assertEquals(2, prefs.getInt("key_reader_theme", 0));
        tap(list, 6);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The purchase redirect leaves the stored theme at its earlier value.
        assertEquals(2, prefs.getInt("key_reader_theme", 0));
    }

    @Test
    public void displayListStoresAlignmentAndFont() {
        Activity activity = Robolectric.buildActivity(ReaderDisplaySettingActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_item_display);
        tap(list, 1);
        // Row 1 stores the "justify" alignment and row 7 stores the "Times New Roman" font, both
        // as strings.
        assertEquals("justify", prefs.getString("key_reader_align", ""));
        tap(list, 7);
        assertEquals("Times New Roman", prefs.getString("key_reader_font", ""));
    }

    @Test
    public void localStorageIsProbedThenSwitched() throws Exception {
        SwitchLocalStorageActivity activity = Robolectric.buildActivity(SwitchLocalStorageActivity.class).setup().get();
        File card = tmp.newFolder("card");
        // A path under a regular file cannot be created, which gives a storage entry that cannot
        // be written.
        File locked = new File(tmp.newFile("locked"), "sub"); // under a file: can't be written
        activity.storagePaths.add(card.getPath());
        activity.storageLabels.add("card");
        activity.storagePaths.add(locked.getPath());
        activity.storageLabels.add("locked");
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The count includes the two appended entries, so count - 1 is "locked" and count - 2 is
        // "card".
        int count = activity.storagePaths.size();
        assertTrue(((android.widget.Checkable) list.getAdapter().getView(0, null, list)).isChecked()); // the volume in use
        tap(list, 0);
        // Tapping the volume already in use does not open a confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestDialog());

        tap(list, count - 1);
        pressPositive();
        // Confirming the unwritable path leaves extraStoragePath unset.
        assertNull(DictConfig.extraStoragePath);

        tap(list, count - 2);
        pressPositive();
        // Confirming the writable folder updates the config field, the native setting and the
        // media file location, and sets the reminder flag.
        assertEquals(card.getPath(), DictConfig.extraStoragePath);
        assertEquals(card.getPath(), JniApi.getAppSetting("extra_storage_path"));
        assertTrue(Analytics.getMediaFile("a1", false).getPath().startsWith(card.getPath()));
        assertTrue(prefs.getBoolean("key_remind_data_path", false));
    }
}
