/*
 * Tests how LoginWebActivity's web client reads redirect URLs for each third-party mode. setUp
 * starts a JDK HttpServer on a free loopback port and points key_server_host at it. The server
 * records each request's path and form body and always answers 404. Each test feeds URLs to the
 * client's shouldOverrideUrlLoading: URLs without a usable code are left to the WebView, and a
 * code is posted to /account/code_login. The recorded request list is the only evidence of what
 * was sent.
 */
package com.altatro.ting.ui.fragment;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altatro.ting.R;
import com.altatro.ting.ui.LoginWebActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.altatro.ting.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web login's own reading of the redirect URL, fed as the platform's page would send it. */
@RunWith(RobolectricTestRunner.class)
public class LoginWebFragmentTest {
    /**
     * Written on the server's handler thread and read on the test thread, hence a
     * CopyOnWriteArrayList.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Records the sign-in forms; no platform server stands behind it, so each one fails.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the request body to its end and records "path?body". It then replies 404 with
        // length -1, meaning no response body.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b; (b = in.read()) >= 0; ) body.write(b);
            }
            sent.add(exchange.getRequestURI().getPath() + "?" + body);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // The QQ auth host only has to appear in the authorize URL the page loads, which the first
        // test checks by prefix.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_server_host", "http://127.0.0.1:" + server.getAddress().getPort())
                .putString("key_qq_auth_host", "http://127.0.0.1:9").commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Returns the client's verdict: true means the fragment handled the URL itself, false lets the
     * WebView load it.
     */
    private boolean redirect(LoginWebActivity activity, String url) {
        WebView web = (WebView) activity.findViewById(R.id.web_login_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        return client.shouldOverrideUrlLoading(web, url);
    }

    private LoginWebActivity open(int mode) {
        return Robolectric.buildActivity(LoginWebActivity.class, new Intent().putExtra("mode", mode)).setup().get();
    }

    @Test
    public void qqCodeIsReadFromTheRedirect() throws Exception {
        LoginWebActivity activity = open(LoginWebFragment.QQ_LOGIN);
        WebView web = (WebView) activity.findViewById(R.id.web_login_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:9/oauth2.0/authorize?"));
        // A redirect without a code is not taken over and sends nothing.
        assertFalse(redirect(activity, "http://login.example/?state=1"));
        // A URL carrying a code is taken over, and the code is posted with platform=qq.
        assertTrue(redirect(activity, "http://login.example/?code=Q1W2E3"));
        // The post runs off the main thread; after the page finishes, exactly one request was
        // recorded.
        waitFor(activity::isFinishing);
        assertEquals("[/account/code_login?platform=qq&code=Q1W2E3]", sent.toString());
    }

    @Test
    public void weiboCancelCodeIsNotALogin() throws Exception {
        LoginWebActivity activity = open(LoginWebFragment.WEIBO_LOGIN);
        // The parameter "error_code" merely contains "code", yet it is not treated as one: the
        // client returns false and sends nothing. So the parameter name must match exactly.
        assertFalse(redirect(activity, "http://login.example/?error_code=21330"));
        assertTrue(redirect(activity, "http://login.example/?code=abc123"));
        waitFor(activity::isFinishing);
        assertEquals("[/account/code_login?platform=weibo&code=abc123]", sent.toString());
    }

    @Test
    public void thePageShowsInAScreensContainer() {
        LoginWebActivity host = open(LoginWebFragment.QQ_LOGIN);
        // A LoginWebFragment added without the mode extra's arguments must still inflate its web
        // view in the host's container.
        LoginWebFragment added = new LoginWebFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(added.getView().findViewById(R.id.web_login_view));
    }
}
