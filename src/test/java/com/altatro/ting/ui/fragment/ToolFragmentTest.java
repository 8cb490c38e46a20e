/*
 * Robolectric tests for the Me tab, ToolFragment, and the profile page, UserProfileActivity,
 * against a ContentServer started in setUp. logIn signs a user up straight through ApiClient and
 * stores the account, so tests skip the login UI. openMeTab then builds a fresh main screen, which
 * therefore sees the new state. Tests drive rows, header views and dialogs, then check the started
 * intents, header text and the server's users.json through user. Covered are the header, check-in
 * rules, the banner and ads, row navigation, nickname change, sign-out, language levels, profile
 * links, avatar upload, and closing screens while requests are held back.
 */
package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.dict.util.JniApi;
import com.altatro.server.AccountApi;
import com.altatro.server.ContentServer;
import com.altatro.ting.R;
import com.altatro.ting.TestEudicApplication;
import com.altatro.ting.core.ApiClient;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.data.LocalDataStore;
import com.altatro.ting.data.TingProvider;
import com.altatro.ting.service.MediaPlayerService;
import com.altatro.ting.ui.ClockManagerActivity;
import com.altatro.ting.ui.CommonWebViewActivity;
import com.altatro.ting.ui.LanguageLevelActivity;
import com.altatro.ting.ui.LoginActivity;
import com.altatro.ting.ui.PurchaseActivity;
import com.altatro.ting.ui.SettingListActivity;
import com.altatro.ting.ui.SuggestionActivity;
import com.altatro.ting.ui.TabActivity;
import com.altatro.ting.ui.UserProfileActivity;
import com.altatro.ting.ui.view.SuggestionGuideActivity;
import com.altatro.ting.util.AccountUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static com.altatro.ting.AccountTestSupport.checkedIn;
import static com.altatro.ting.ContentServerRule.await;
import static com.altatro.ting.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and key_server_host points the app's requests at it.
        server = ContentServer.start(ContentServer.DATA);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_server_host", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Posts a sign-up form with a fixed password to /account/signup and stores the JSON reply as
     * the local account. After this, the app treats the user as logged in.
     */
    private void logIn(String name) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("user_name", name);
        form.put("password", "secret1");
        new LocalDataStore(app).saveAccount(new ObjectMapper().readTree(ApiClient.post("/account/signup", form).body().string()));
    }

    /**
     * Returns the user's record from the server's users.json, keyed by the user name; Jackson's
     * get gives null when that name is absent.
     */
    private JsonNode user(String name) throws Exception {
        return new ObjectMapper().readTree(new File(server.data, "users.json")).get(name);
    }

    /** The main screen on the Me tab. */
    private TabActivity openMeTab() {
        // Selecting navigation item 2 and idling the main looper runs the tab switch, so the Me
        // tab's fragment exists on return.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return tabs;
    }

    /**
     * Returns the first ToolFragment the activity holds, or fails the test if there is none.
     */
    private ToolFragment me(TabActivity tabs) {
        for (android.support.v4.app.Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (f instanceof ToolFragment) return (ToolFragment) f;
        throw new AssertionError("no Me tab");
    }

    /**
     * Looks the view up from the whole window's root view rather than from the fragment's own
     * view.
     */
    private String header(ToolFragment me, int id) {
        return ((TextView) me.getView().getRootView().findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so it reflects the adapter's
     * state at the time of the call.
     */
    private View row(ToolFragment me, int position) {
        return me.adapter.getView(position, null, (ListView) me.getView().findViewById(R.id.listview));
    }

    /**
     * Clicks the row's item layout and returns the intent the main screen started, or null if none
     * was started.
     */
    private Intent clickRow(TabActivity tabs, ToolFragment me, int position) {
        row(me, position).findViewById(R.id.id_layout_tool_item).performClick();
        return shadowOf(tabs).getNextStartedActivity();
    }

    @Test
    public void headerShowsNicknameAndVipState() throws Exception {
        ToolFragment me = me(openMeTab());
        assertEquals(app.getString(R.string.tool_username_login_false), header(me, R.id.id_tool_username));

        logIn("ann@example.com");
        // A VIP end time one day ahead (86400000 ms) makes the user a current VIP, so the header
        // shows the normal VIP icon.
        JniApi.setAppSetting("tool_vip_end_time", String.valueOf(System.currentTimeMillis() + 86400000L));
        TabActivity tabs = openMeTab();
        me = me(tabs);
        assertEquals("ann@example.com", header(me, R.id.id_tool_username));
        View vip = me.getView().getRootView().findViewById(R.id.tool_userInfo_vip);
        assertEquals(R.drawable.tool_vip_icon_normal, shadowOf(((android.widget.ImageButton) vip).getDrawable()).getCreatedFromResId());
        vip.performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkInNeedsLoginAndListeningAndSharesEveryFifthDay() throws Exception {
        TabActivity tabs = openMeTab();
        // Check-in while logged out sends the user to LoginActivity.
        me(tabs).getView().getRootView().findViewById(R.id.check).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        logIn("bob@example.com");
        // Seeds four earlier check-ins, so the next successful one is the fifth: the header then
        // reads "5" and a share dialog appears.
        checkedIn(server.data, "bob@example.com", 1, 2, 3, 4);
        tabs = openMeTab();
        ToolFragment me = me(tabs);
        View check = me.getView().getRootView().findViewById(R.id.check);
        check.performClick();
        // Before any listening time, check-in is refused with an alert toast and no check-in is
        // recorded.
        assertEquals(app.getString(R.string.tool_checkin_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountUtils.isCheckedIn());

        // Runs the play timer for 330 s of fake time, which is enough for the next check-in to go
        // through.
        MediaPlayerService.playTimer.start();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(330));
        check.performClick();
        final ToolFragment shown = me;
        waitFor(() -> header(shown, R.id.check_text).equals(app.getString(R.string.tool_checkin_info, "5")));
        assertTrue(AccountUtils.isCheckedIn());
        Robolectric.buildService(MediaPlayerService.class).create().destroy(); // records what is left of the play timer
        // 330 s of play time is recorded as 330000 ms.
        assertEquals(330000, AccountUtils.getListenMillis());
        assertEquals(5, user("bob@example.com").get("checkins").size());
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.checkin_share), shadowOf(share).getMessage().toString());
    }

    @Test
    public void switchingTabsKeepsTheBannerTurningAndTheMeTabShowsItsAdsOnTheFirstVisit() throws Exception {
        // Reflection nulls the static ad list, so the Me tab has to load its ads on its first
        // visit.
        Field ads = AppConfig.class.getDeclaredField("toolAds"); // none loaded yet, as on a fresh start
        ads.setAccessible(true);
        ads.set(null, null);
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        TingFeatureFragment home = TingFeatureFragmentTest.home(tabs);
        await(() -> home.pagerAdapter.getCount() > 0);
        // Leaving the home tab must not stop its banner from advancing.
        tabs.getSupportActionBar().setSelectedNavigationItem(1);
        // With the last touch time at 0, the banner counts as idle long enough to auto-advance.
        // Seven seconds of fake time moves it from page 0 to page 1.
        home.lastTouchTime = 0; // no page scroll for long
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, home.pager.getCurrentItem());
        // Waits for the app's background requests, including the ad load, before the Me tab is
        // opened, so row 3 can show the loaded ad text.
        TestEudicApplication.awaitRequests();
        tabs.getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Listening challenge", ((TextView) row(me(tabs), 3).findViewById(R.id.tool_item_text)).getText().toString());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        logIn("cy@example.com");
        // The first call starts loading the ads; waitFor then polls until they arrive.
        com.altatro.ting.core.AppConfig.getAds();
        waitFor(() -> com.altatro.ting.core.AppConfig.getAds() != null);
        TabActivity tabs = openMeTab();
        ToolFragment me = me(tabs);
        // The expected screen for each row position, in order. There are seven rows, and the
        // adapter count must match.
        Class<?>[] screens = {SettingListActivity.class, LanguageLevelActivity.class, ClockManagerActivity.class,
                CommonWebViewActivity.class, PurchaseActivity.class, SuggestionActivity.class, SuggestionGuideActivity.class};
        assertEquals(screens.length, me.adapter.getCount());
        // Row 3's red mark shows until that row is clicked in the loop, after which it is gone.
        assertEquals(View.VISIBLE, row(me, 3).findViewById(R.id.red_point).getVisibility());
        for (int i = 0; i < screens.length; i++)
            assertEquals(screens[i].getName(), clickRow(tabs, me, i).getComponent().getClassName());
        assertEquals(View.GONE, row(me, 3).findViewById(R.id.red_point).getVisibility());
    }

    @Test
    public void nicknameChangeReachesTheServerAndTheHeader() throws Exception {
        logIn("dee@example.com");
        ToolFragment me = me(openMeTab());
        me.getView().getRootView().findViewById(R.id.id_tool_username).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Dee");
        // The positive button sends the new nickname. The header updates only after the server
        // replies, hence waitFor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> header(me, R.id.id_tool_username).equals("Dee"));
        assertEquals("Dee", user("dee@example.com").get("nickname").asText());
        assertEquals("Dee", AccountUtils.getNickname());
    }

    /**
     * Inserts one article through TingProvider, then confirms sign-out. A second dialog follows:
     * its positive button deletes local data, leaving 0 articles, and its negative button keeps
     * them, leaving 1.
     */
    private void signOut(boolean deleteLocalData) throws Exception {
        logIn("eve@example.com");
        ContentValues article = new ContentValues();
        article.put("uuid", "a1");
        article.put("title", "Kept");
        app.getContentResolver().insert(TingProvider.ARTICLES, article);
        ToolFragment me = me(openMeTab());
        me.showSignOutDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the second dialog appear before getLatestAlertDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(deleteLocalData ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(AccountUtils.isLoggedIn());
        assertEquals(app.getString(R.string.tool_username_login_false), header(me, R.id.id_tool_username));
        android.database.Cursor cursor = app.getContentResolver().query(TingProvider.ARTICLES, null, null, null, null);
        assertEquals(deleteLocalData ? 0 : 1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void signOutKeepingLocalData() throws Exception {
        signOut(false);
    }

    @Test
    public void signOutDeletingLocalData() throws Exception {
        signOut(true);
    }

    @Test
    public void pickedLanguageLevelsAreSavedAndSummarised() throws Exception {
        logIn("fay@example.com");
        TabActivity tabs = openMeTab();
        ToolFragment me = me(tabs);
        // Row 1 opens the language-level picker, which loads three levels from the server.
        Intent open = clickRow(tabs, me, 1);
        ActivityController<LanguageLevelActivity> controller = Robolectric.buildActivity(LanguageLevelActivity.class, open).setup();
        LanguageLevelActivity picker = controller.get();
        ListView list = (ListView) picker.findViewById(R.id.lan_listview);
        waitFor(() -> list.getAdapter().getCount() == 3);
        for (int position : new int[]{0, 2})
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        picker.findViewById(R.id.lang_confirm).performClick();
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("[\"l1\",\"l3\"]", user("fay@example.com").get("levels").toString());

        // Delivering the picker's OK result to the main screen is what refreshes row 1's summary.
        shadowOf(tabs).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("Beginner,Advanced", ((TextView) row(me, 1).findViewById(R.id.tool_item_more_info)).getText().toString());
    }

    @Test
    public void profilePageLinksCheckInAndOpenVip() throws Exception {
        logIn("gil@example.com");
        UserProfileActivity host = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        UserProfileFragment profile = (UserProfileFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The profile page loads /account/profile with the stored auth token as its query.
        assertEquals(server.url() + "/account/profile?token=" + JniApi.getAppSetting("tool_auth_Token"),
                shadowOf(profile.webView.getWebView()).getLastLoadedUrl());
        android.webkit.WebView web = profile.webView.getWebView();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // The vip_desc command is taken over by the client and opens PurchaseActivity with desc
        // "1".
        assertTrue(client.shouldOverrideUrlLoading(web, "cmd://user/vip_desc"));
        Intent vip = shadowOf(host).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("1", vip.getStringExtra("desc"));

        // The signInAction command checks in through the server. The test waits for the expected
        // toast text, after which one check-in is recorded.
        client.shouldOverrideUrlLoading(web, "cmd://userinfo/signInAction");
        waitFor(() -> "\u6210\u529F\u7B7E\u5230".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, user("gil@example.com").get("checkins").size());
    }

    @Test
    public void changedAvatarIsUploadedAndShown() throws Exception {
        logIn("hal@example.com");
        ToolFragment me = me(openMeTab());
        // A 20x20 red PNG written to the temporary avatar path stands for the cropped picture. The
        // centre pixel (10,10) checks that this image is what ends up shown.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(com.altatro.ting.util.Analytics.getAvatarPath() + "tmp")) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 3 with RESULT_OK starts the upload of that file.
        me.onActivityResult(3, Activity.RESULT_OK, null); // the crop step's result
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.user_take_photo_success)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        android.graphics.drawable.Drawable shown = me.imageViewHead.getDrawable();
        assertTrue(shown instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(android.graphics.Color.RED, ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getPixel(10, 10));
        // The server saves the avatar under the user's id, and the saved file must not be empty.
        assertTrue(new File(server.data, "avatars/" + user("hal@example.com").get("user_id").asText()).length() > 0);
    }

    @Test
    public void leavingTheMeTabAndTheProfileWhileTheirRequestsRunBreaksNothing() throws Exception {
        logIn("ivy@example.com");
        // 300000 ms of recorded listening meets the listening requirement, so the check-in below
        // sends a request.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("key_listen_millis", 300000).commit();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on any thread without a handler of its own. The previous
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        CountDownLatch gate = new CountDownLatch(1); // holds the app's request threads until both screens are gone
        // Three tasks block on the latch in BackgroundTasks. The latch is counted down in both try
        // and finally, so they cannot stay blocked if an assertion fails.
        for (int i = 0; i < 3; i++) BackgroundTasks.getInstance().execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
        });
        try {
            ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
            tabs.get().getSupportActionBar().setSelectedNavigationItem(2);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ActivityController<UserProfileActivity> host = Robolectric.buildActivity(UserProfileActivity.class).setup();
            android.webkit.WebView web = ((UserProfileFragment) host.get().getSupportFragmentManager()
                    .findFragmentById(android.R.id.content)).webView.getWebView();
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cmd://userinfo/signInAction");
            me(tabs.get()).getView().getRootView().findViewById(R.id.check).performClick();
            tabs.pause().stop().destroy();
            host.pause().stop().destroy();
            // sendBroadcast returns false when no receiver is registered for the action, which
            // proves both destroyed screens unregistered.
            assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.altatro.ting.check_in_status_changed")));
            // Releasing the latch only after both screens are destroyed lets the held requests
            // complete against dead screens. awaitRequests then waits for them to finish.
            gate.countDown();
            TestEudicApplication.awaitRequests();
        } finally {
            gate.countDown();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // No request that finished after its screen closed may have thrown an uncaught exception.
        assertEquals("[]", crashes.toString());
    }
}
