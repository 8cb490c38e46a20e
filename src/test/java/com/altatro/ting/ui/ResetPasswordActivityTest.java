package com.altatro.ting.ui;

import android.widget.EditText;

import com.altatro.server.ContentServer;
import com.altatro.ting.R;
import com.altatro.ting.core.ApiClient;
import com.altatro.ting.util.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.altatro.ting.AccountTestSupport.serve;
import static com.altatro.ting.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    private ContentServer server;
    private ResetPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        server = serve(ContentServer.DATA);
        Map<String, String> form = RequestParams.create();
        form.put("user_name", "dee@example.com");
        form.put("password", "secret1");
        // Only the signup's side effect on the server is needed, so the body is closed unread,
        // which releases the connection.
        ApiClient.post("/account/signup", form).body().close();
        activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void submit(String email) {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        activity.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void anEmptyFieldIsToldAndNothingIsSent() {
        submit("");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // No toast means the empty field was stopped without any request being answered.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anUnknownEmailFailsAndTheScreenStays() throws Exception {
        submit("nobody@example.com");
        // waitFor keeps polling until the background request has answered with a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.login_forgotpw_unknown), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aKnownEmailGetsTheResetAndTheScreenCloses() throws Exception {
        submit("dee@example.com");
        // Finishing happens after the request answers, so the sent toast has been shown by then.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.login_forgotpw_sent), ShadowToast.getTextOfLatestToast());
    }
}
