/*
 * Checks the store purchase flow: the VIP screen opens a web store page, and taps on that page's
 * payment links are routed to the Alipay, UnionPay or WeChat entry points, whose answers set the
 * store page's result. Before each test a ContentServer is served and its store URL saved in
 * preferences, and a new account is signed up through ApiClient and saved locally. Helpers fetch
 * the loaded page with the shared OkHttp client, extract links by their text, and pass a link to
 * the WebView's client as a user tap would. tearDown resets the static paid flag and stops the
 * server.
 */
package com.altatro.ting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.altatro.server.ContentServer;
import com.altatro.ting.R;
import com.altatro.ting.core.ApiClient;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.data.LocalDataStore;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.RequestParams;
import com.altatro.ting.wxapi.WXPayEntryActivity;
import com.squareup.okhttp.Request;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.altatro.ting.AccountTestSupport.serve;
import static com.altatro.ting.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseWebActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void signUp() throws Exception {
        server = serve(ContentServer.DATA);
        // The store host is stored before any purchase screen is built, so each test's store URL
        // points at its own server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_store_host", server.storeUrl()).commit();
        Map<String, String> form = RequestParams.create();
        form.put("user_name", "cy@example.com");
        form.put("password", "secret1");
        // The signup response is parsed with the app's shared object mapper and saved as the local
        // account, so every store page is opened for a signed-in user.
        new LocalDataStore(app).saveAccount(BackgroundTasks.getInstance().objectMapper.readTree(
                ApiClient.post("/account/signup", form).body().string()));
    }

    @After
    public void tearDown() {
        // PayTask's paid flag is static; resetting it keeps one test's paid answer out of the
        // next.
        PayTask.setPaid(false);
        server.stop();
    }

    private PurchaseWebActivity storePage() {
        return Robolectric.buildActivity(PurchaseWebActivity.class).setup().get();
    }

    private WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    /** The payment links of the store page the activity loaded, by method. */
    private List<String> links(PurchaseWebActivity activity, String method) throws Exception {
        // The Robolectric WebView renders nothing, so the HTML is fetched again from the URL it
        // last loaded, using the app's own HTTP client.
        String page = BackgroundTasks.getInstance().client.newCall(new Request.Builder()
                .url(shadowOf(web(activity)).getLastLoadedUrl()).build()).execute().body().string();
        List<String> links = new ArrayList<>();
        // Matches anchors whose text is exactly the method name, for example href="u">alipay<, and
        // captures the href. Each &amp; entity is turned back into & so the link matches what the
        // page would pass to the WebView.
        Matcher m = Pattern.compile("href=\"([^\"]+)\">" + method + "<").matcher(page);
        while (m.find()) links.add(m.group(1).replace("&amp;", "&"));
        return links;
    }

    private boolean follow(PurchaseWebActivity activity, String link) {
        WebViewClient client = shadowOf(web(activity)).getWebViewClient();
        // Returns true when the activity's client handles the URL itself instead of letting the
        // WebView load it.
        return client.shouldOverrideUrlLoading(web(activity), link);
    }

    @Test
    public void vipScreenLeadsToTheStorePageOfTheSignedInUser() throws Exception {
        PurchaseActivity vip = Robolectric.buildActivity(PurchaseActivity.class,
                new Intent(app, PurchaseActivity.class).putExtra("desc", "1")).setup().get();
        assertEquals(app.getString(R.string.purchase_vip_none), ((TextView) vip.findViewById(R.id.purchase_status)).getText().toString());
        vip.findViewById(R.id.purchase_buy).performClick();
        Intent next = shadowOf(vip).getNextStartedActivity();
        assertEquals(PurchaseWebActivity.class.getName(), next.getComponent().getClassName());

        PurchaseWebActivity store = Robolectric.buildActivity(PurchaseWebActivity.class, next).setup().get();
        // The store URL starts with appkey=ting and the user id from the native app setting, with
        // further parameters after it. The page offers two alipay links.
        assertTrue(shadowOf(web(store)).getLastLoadedUrl().startsWith(server.storeUrl() + "/payment/mobile_ting?appkey=ting&userid="
                + com.altatro.dict.util.JniApi.getAppSetting("tool_auth_UserId") + "&"));
        assertEquals(2, links(store, "alipay").size());
    }

    @Test
    public void paymentLinksAreRoutedToUnionPayAndWeChat() throws Exception {
        PurchaseWebActivity store = storePage();
        String union = links(store, "unionpay").get(0);
        assertTrue(follow(store, union));
        Intent pay = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The tn extra on the PayActivity intent must equal the link's tn query parameter, which
        // shows that the value was taken from the link.
        assertTrue(union.contains("&tn=" + pay.getStringExtra("tn") + "&"));

        String weixin = links(store, "weixin").get(0);
        assertTrue(follow(store, weixin));
        Intent answer = shadowOf(store).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(weixin.contains(answer.getStringExtra("_wxapi_payresp_prepayid")));
        // The WeChat route starts its entry activity without asking for a result, and the store
        // page stays open to wait for the answer.
        assertFalse(store.isFinishing());
    }

    @Test
    public void unpaidAlipayAnswerReportsFailureAndLeavesUserNotVip() throws Exception {
        PurchaseWebActivity store = storePage();
        assertTrue(follow(store, links(store, "alipay").get(0)));
        waitFor(store::isFinishing);
        // While PayTask is unpaid, the Alipay answer closes the store with RESULT_CANCELED and the
        // user does not become VIP.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        assertFalse(AccountUtils.isVip());
    }

    @Test
    public void cancelledUnionPayReportsFailureAndLeavesUserNotVip() throws Exception {
        PurchaseWebActivity store = storePage();
        follow(store, links(store, "unionpay").get(0));
        Intent started = shadowOf(store).getNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        Intent result = shadowOf(pay).getResultIntent();
        assertEquals("cancel", result.getStringExtra("pay_result"));
        // The platform does not deliver results between separately built activities here, so
        // PayActivity's cancel result is handed back by hand.
        shadowOf(store).receiveResult(started, shadowOf(pay).getResultCode(), result);
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        assertFalse(AccountUtils.isVip());
    }

    @Test
    public void unpaidWeChatAnswerClosesTheStorePageUnpaid() throws Exception {
        PurchaseWebActivity store = storePage();
        follow(store, links(store, "weixin").get(0));
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(store).getNextStartedActivity()).setup();
        waitFor(store::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
    }

    @Test
    public void paidAnswerLeavesVipToTheServersStatus() throws Exception {
        PayTask.setPaid(true);
        PurchaseWebActivity store = storePage();
        follow(store, links(store, "alipay").get(0));
        waitFor(store::isFinishing);
        // A paid answer finishes the store page with result code 2. VIP stays false because the
        // status comes from the server's account data rather than the payment answer.
        assertEquals(2, shadowOf(store).getResultCode());
        assertFalse(AccountUtils.isVip());
    }

    @Test
    public void failedRecheckAfterPaymentIsReportedAsFailure() throws Exception {
        PayTask.setPaid(true);
        PurchaseWebActivity store = storePage();
        String alipay = links(store, "alipay").get(0);
        // The server is stopped only after the links were fetched, so it is the recheck after
        // payment that fails.
        server.stop();
        follow(store, alipay);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The main looper is advanced in 100 ms steps, up to 100 times, with a short sleep each
        // time so background threads can post, until the store finishes. The result must then be
        // something other than the paid code 2.
        for (int i = 0; i < 100 && !store.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(store.isFinishing());
        assertNotEquals(2, shadowOf(store).getResultCode());
    }
}
