/*
 * Robolectric tests for the sign-up and log-in form in LoginActivity against a local
 * ContentServer. setUp starts the server and records, in order, every local broadcast among the
 * three account actions. Each test then fills the form with submit, waits for the asynchronous
 * result, and checks login state, stored settings, toasts, broadcasts and the server's users.json.
 * Clearing the app_setting preferences between steps ends the local session, so a second form in
 * the same test starts logged out. The third-party buttons are checked both with and without the
 * platform's app installed.
 */
package com.altatro.ting.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.altatro.dict.util.JniApi;
import com.altatro.server.ContentServer;
import com.altatro.ting.R;
import com.altatro.ting.ui.LoginActivity;
import com.altatro.ting.ui.LoginWebActivity;
import com.altatro.ting.util.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.altatro.ting.AccountTestSupport.checkedIn;
import static com.altatro.ting.AccountTestSupport.serve;
import static com.altatro.ting.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Actions are appended in arrival order, and tests compare the list's toString, so both the
     * set of broadcasts and their order are asserted.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private ContentServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        // serve starts a server over the shared data set. Its data directory is kept so tests can
        // read or pre-fill users.json.
        server = serve(ContentServer.DATA);
        data = server.data;
        // The receiver is registered on LocalBroadcastManager, so only broadcasts sent inside the
        // app process through that manager are recorded.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("com.altatro.login_success");
        filter.addAction("com.altatro.ting.vip_status_changed");
        filter.addAction("com.altatro.ting.check_in_status_changed");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The "mode" extra chooses the form: MODE_SIGNUP or MODE_LOGIN.
     */
    private LoginActivity open(int mode) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("mode", mode)).setup().get();
    }

    /**
     * Fills both fields, then clicks the action button. Local validation toasts appear at once;
     * server results arrive later and need waitFor.
     */
    private void submit(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.username_edit_view)).setText(name);
        ((EditText) activity.findViewById(R.id.password_edit_view)).setText(password);
        activity.findViewById(R.id.action_button).performClick();
    }

    private String toast(int id) {
        return app.getString(id);
    }

    @Test
    public void signUpThenLogInAgainWithThePassword() throws Exception {
        LoginActivity signUp = open(LoginFragment.MODE_SIGNUP);
        submit(signUp, "ann@example.com", "secret1");
        // The request runs off the main thread, so the test polls until the activity finishes on
        // success.
        waitFor(signUp::isFinishing);
        assertTrue(AccountUtils.isLoggedIn());
        assertEquals("ann@example.com", JniApi.getAppSetting("tool_auth_UserName"));
        assertFalse(AccountUtils.isVip());
        // A fresh sign-up sends login_success then vip_status_changed, in that order, and no
        // check-in broadcast.
        assertEquals("[com.altatro.login_success, com.altatro.ting.vip_status_changed]", broadcasts.toString());
        // The stored user record must not contain the password as typed.
        assertFalse(readUsers().contains("secret1"));

        // Clearing these preferences ends the local session before the log-in half of the test.
        app.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit().clear().commit();
        // Seeds server-side check-ins for the account. After the successful log-in, the continuous
        // check-in count stored locally reads "2".
        checkedIn(data, "ann@example.com", 1, 0);
        LoginActivity login = open(LoginFragment.MODE_LOGIN);
        assertEquals("ann@example.com", ((EditText) login.findViewById(R.id.username_edit_view)).getText().toString());
        submit(login, "ann@example.com", "secret2");
        // A wrong password leaves the form open with the password-wrong toast and no session.
        waitFor(() -> toast(R.string.toast_login_psdwrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(AccountUtils.isLoggedIn());

        submit(login, "ann@example.com", "secret1");
        // Finishing and the check-in broadcast happen on different paths, so both are awaited
        // together.
        waitFor(() -> login.isFinishing() && broadcasts.contains("com.altatro.ting.check_in_status_changed"));
        assertTrue(AccountUtils.isLoggedIn());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("key_user_checkin_continus", null));
    }

    @Test
    public void theFormShowsInAScreensContainer() {
        // A LoginFragment added with no arguments to a host's content container must still inflate
        // its form, including the action button.
        LoginActivity host = open(LoginFragment.MODE_LOGIN);
        LoginFragment added = new LoginFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(added.getView().findViewById(R.id.action_button));
    }

    /**
     * Reads the whole users.json as UTF-8 text.
     */
    private String readUsers() throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(data, "users.json").toPath()), "UTF-8");
    }

    @Test
    public void signUpChecksTheFormBeforeAskingTheServer() throws Exception {
        LoginActivity signUp = open(LoginFragment.MODE_SIGNUP);
        // The checks run in a fixed order before any request. A blank name gives the empty-name
        // toast. A 5-character password gives the length toast, while 6 characters pass. A name
        // that is not an e-mail address gives the format toast.
        submit(signUp, " ", "secret1");
        assertEquals(toast(R.string.toast_username_empty), ShadowToast.getTextOfLatestToast());
        submit(signUp, "bob@example.com", "12345");
        assertEquals(toast(R.string.toast_pwd_length_error), ShadowToast.getTextOfLatestToast());
        submit(signUp, "bob", "123456");
        assertEquals(toast(R.string.toast_mail_format_error), ShadowToast.getTextOfLatestToast());
        // No invalid submission reached the server, so no user file was ever written.
        assertFalse(new File(data, "users.json").exists());

        submit(signUp, "bob@example.com", "123456");
        waitFor(signUp::isFinishing);
        app.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity again = open(LoginFragment.MODE_SIGNUP);
        // Signing up again with a name already on the server shows the user-exists toast and
        // leaves the form open and logged out.
        submit(again, "bob@example.com", "654321");
        waitFor(() -> toast(R.string.toast_login_register_userex).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertFalse(AccountUtils.isLoggedIn());
    }

    @Test
    public void thirdPartyLoginEndsCancelledWithoutTheSdk() {
        LoginActivity login = open(LoginFragment.MODE_LOGIN);
        // Without the third-party SDK, the first platform's button ends at once with the toast
        // text the test expects.
        login.findViewById(R.id.login_qq_account_button).performClick();
        assertEquals("\u6388\u6743\u53D6\u6D88", ShadowToast.getTextOfLatestToast());
        // With the Weibo app installed, Weibo signs in through the SDK as well
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Registering this package makes the app believe the platform's own app is installed, so
        // the second button takes the SDK path instead of opening the web login page.
        shadowOf(app.getPackageManager()).installPackage(weibo);
        // Clearing earlier toasts means the next assertion sees only the second button's toast.
        ShadowToast.reset();
        login.findViewById(R.id.login_weibo_account_button).performClick();
        assertEquals("\u6388\u6743\u53D6\u6D88", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AccountUtils.isLoggedIn());
        assertFalse(new File(data, "users.json").exists());
    }

    @Test
    public void weiboWithoutItsAppSignsInOnTheWebAndTheCodeIsRefused() throws Exception {
        // Points the web authorize page at the local server so the page's HTML can be fetched and
        // read.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_weibo_auth_host", server.url()).commit();
        LoginActivity login = open(LoginFragment.MODE_LOGIN);
        // With no platform app installed, the button opens LoginWebActivity instead.
        login.findViewById(R.id.login_weibo_account_button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginWebActivity.class.getName(), next.getComponent().getClassName());

        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class, next).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_login_view);
        String authorize = shadowOf(web).getLastLoadedUrl();
        assertTrue(authorize.startsWith(server.url() + "/2/oauth2/authorize?"));
        // the authorize page's link, as the user follows it
        try (java.util.Scanner html = new java.util.Scanner(new java.net.URL(authorize).openStream(), "UTF-8")) {
            java.util.regex.Matcher link = java.util.regex.Pattern.compile("href='(http://login.example\\?code=\\w+)'").matcher(html.useDelimiter("\\A").next());
            assertTrue(link.find());
            // True means the web client takes over the redirect itself to exchange the code,
            // rather than letting the WebView load it.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        }
        waitFor(page::isFinishing);
        // The server refuses the code, so the page finishes with the network-error toast, no
        // session, no broadcast and no stored user.
        assertEquals(toast(R.string.toast_login_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountUtils.isLoggedIn());
        assertTrue(broadcasts.isEmpty());
        assertFalse(new File(data, "users.json").exists());
    }
}
