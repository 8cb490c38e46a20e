/*
 * Tests the API client against a local content server. Before each test it signs up an account by
 * posting a form to /account/signup, then stores the server's JSON reply as the local account
 * through LocalDataStore. Check-in and VIP refresh hand their results to callbacks, so the helpers
 * put each result in an AtomicReference and poll until it is set. Each test writes check-ins or a
 * VIP end time straight into the server's data directory before asking the client. The server is
 * stopped after each test.
 */
package com.altatro.ting.core;

import android.content.Context;

import com.altatro.server.AccountApi;
import com.altatro.server.ContentServer;
import com.altatro.ting.data.LocalDataStore;
import com.altatro.ting.io.model.CheckInResponse;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.altatro.ting.AccountTestSupport.checkedIn;
import static com.altatro.ting.AccountTestSupport.serve;
import static com.altatro.ting.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private File data;

    @Before
    public void signUp() throws Exception {
        server = serve(ContentServer.DATA);
        // The server's data directory is kept so tests can seed check-ins and VIP end times
        // directly, without going through the client.
        data = server.data;
        Map<String, String> form = RequestParams.create();
        form.put("user_name", "cy@example.com");
        form.put("password", "secret1");
        // The signup reply is parsed with the shared ObjectMapper and saved as the account before
        // any test body runs.
        new LocalDataStore(app).saveAccount(BackgroundTasks.getInstance().objectMapper.readTree(
                ApiClient.post("/account/signup", form).body().string()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CheckInResponse checkIn() throws Exception {
        AtomicReference<CheckInResponse> answer = new AtomicReference<>();
        ApiClient.checkIn((success, result) -> answer.set(result));
        // A null reference means the callback has not fired yet, so waitFor keeps polling until it
        // holds a result.
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void checkInCountsDaysAndTheStreakEndsAtAGap() throws Exception {
        // With check-ins at 5, 2 and 1 and none at 0, ischeckin is false and count is 3. The
        // streak is 2 (offsets 2 and 1) because the gap after 5 ends it. Adding offset 0 turns
        // ischeckin on, raises count to 4 and lengthens the streak to 3.
        checkedIn(data, "cy@example.com", 5, 2, 1);
        CheckInResponse status = checkIn();
        assertFalse(status.ischeckin);
        assertEquals(3, status.count);
        assertEquals(2, status.continuous);

        checkedIn(data, "cy@example.com", 5, 2, 1, 0);
        status = checkIn();
        assertTrue(status.ischeckin);
        assertEquals(4, status.count);
        assertEquals(3, status.continuous);
    }

    private void refreshVip() throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        ApiClient.getInstance().updateVipEndTime((success, message) -> done.set(success));
        waitFor(() -> done.get() != null);
        // Asserting success makes a failed refresh fail here, before isVip is judged.
        assertTrue(done.get());
    }

    @Test
    public void vipStaysOffUntilAPurchaseSetsItsEndTime() throws Exception {
        refreshVip();
        assertFalse(AccountUtils.isVip());

        // An end time 86400000 ms ahead on the server alone leaves isVip false; isVip turns true
        // only after refreshVip reads it.
        AccountApi.setVipEndTime(data, "cy@example.com", System.currentTimeMillis() + 86400000L);
        assertFalse(AccountUtils.isVip());
        refreshVip();
        assertTrue(AccountUtils.isVip());
    }
}
