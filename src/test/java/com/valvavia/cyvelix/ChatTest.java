/*
 * Robolectric tests of the chat SDK against a ChatServer started for each test with the agent name
 * Anna, plus a HelpDeskServer in the screen test. The test subscribes itself to the default
 * EventBus and gathers every SocketConnectMessage. The event helper polls that list, running the
 * main looper between tries, until a message with the wanted status arrives. MessageService is
 * built with Robolectric, and its binder is registered for the binding intent so a screen's
 * bindService reaches that same instance. onBind then starts its connection, and tests drive it
 * through send calls and read results from the bus and the stored messages.
 */
package com.valvavia.cyvelix;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.ui.view.SuggestionGuideActivity;
import com.cyvelix.fragment.EmojiFragment;
import com.cyvelix.server.ChatServer;
import com.cyvelix.server.HelpDeskServer;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.zaldarix.internet.SocketRequestParams;
import com.zaldarix.model.Agent;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.SocketConnectMessage;
import com.zaldarix.service.MessageService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write so find can walk the list while onEvent appends from whichever thread posts; a
     * plain ArrayList could throw during such a walk.
     */
    private final List<SocketConnectMessage> events = new CopyOnWriteArrayList<SocketConnectMessage>();
    private ChatServer chat;

    /**
     * EventBus 2 finds subscriber methods by the name onEvent, so renaming this stops all
     * collection; it records every SocketConnectMessage posted while the test is registered.
     */
    public void onEvent(SocketConnectMessage message) {
        events.add(message);
    }

    @Before
    public void setUp() throws Exception {
        chat = new ChatServer("Anna");
        // Points the SDK's chat address at this test's own server before any service is built.
        SDKPreference.setChatUrl(app, chat.url());
        // Registered before any binding, so even the first event a service posts is recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is static and would otherwise keep this instance and feed it the next
        // test's events.
        EventBus.getDefault().unregister(this);
        chat.stop();
    }

    /**
     * Polls up to seconds * 50 times with 20 ms sleeps, so 30 gives 1500 tries, about 30 s; each
     * try first runs the main looper's queued work so posts to the main thread happen; the final
     * assert fails the test if the condition never held.
     */
    private static void await(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 50 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private SocketConnectMessage event(int status, int seconds) throws Exception {
        await(() -> find(status) != null, seconds);
        return find(status);
    }

    /**
     * Returns the earliest recorded message with this status, so a later one with the same status
     * is never seen.
     */
    private SocketConnectMessage find(int status) {
        for (SocketConnectMessage message : events) if (message.getStatus() == status) return message;
        return null;
    }

    /** The intent with which the chat screen of the user with this token binds the service. */
    private Intent binding(String token) {
        // The token is URL-encoded, so "visitor-1" passes as is while a token holding & or =
        // cannot break the query.
        return new Intent(app, MessageService.class).putExtra("url", "token=" + Uri.encode(token));
    }

    /** The service as Android creates it for this intent; its binder goes to whoever binds with the intent. */
    private MessageService create(Intent intent) {
        MessageService service = Robolectric.buildService(MessageService.class, intent).create().get();
        // The binder is read by reflection and tied to this exact intent, so a screen binding with
        // an equal intent gets this instance, not a second service.
        IBinder binder = ReflectionHelpers.getField(service, "mBinder");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, MessageService.class), binder);
        return service;
    }

    /** The service as Android binds it for the chat screen of the user with this token. */
    private MessageService bind(String token) {
        Intent intent = binding(token);
        MessageService service = create(intent);
        // Calls onBind directly, as Android would for the screen; tests without a screen bind this
        // way.
        service.onBind(intent);
        return service;
    }

    private static IMMessage text(String content) {
        IMMessage message = new IMMessage();
        message.setMessage(content);
        message.setType("chat.msg");
        // The random value is what the ack and failure events are matched against below.
        message.setValue(UUID.randomUUID().toString());
        message.setStatus(IMMessage.STATUS_SENDING);
        message.setCreated(System.currentTimeMillis() / 1000);
        return message;
    }

    @Test
    public void chatOpensFromTheFeedbackEntryAndTalksWithAnAgent() throws Exception {
        HelpDeskServer helpDesk = new HelpDeskServer();
        ActivityController<ZaldaRixActivity> chatScreen = null;
        try {
            SDKPreference.setHelpDeskUrl(app, helpDesk.url());
            // The login awaited below begins with the guide's setup, so the help-desk address and
            // the saved email must be in place first.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_suggestion_email", "reader@example.com").commit();
            SuggestionGuideActivity guide = Robolectric.buildActivity(SuggestionGuideActivity.class).setup().get();
            await(() -> SDKPreference.isLoginSuccess(app), 30);
            ((ListView) guide.findViewById(R.id.suggestion_guide_list)).performItemClick(null, 3, 3);
            Intent next = shadowOf(guide).getNextStartedActivity();
            // Uses the token the login stored, so this intent matches the one the chat screen
            // binds with and the screen reaches this service.
            Intent binding = binding(SDKPreference.getUserToken(app));
            MessageService service = create(binding);
            chatScreen = Robolectric.buildActivity(ZaldaRixActivity.class, next).setup();
            // as on a device, the service connects only when the screen binds it, after the screen listens for its events
            service.onBind(binding);
            final ZaldaRixActivity activity = chatScreen.get();
            final TextView title = (TextView) activity.findViewById(R.id.kf5_title);
            await(() -> "Anna".equals(title.getText().toString()), 30);
            assertEquals("Hello, this is Anna. How can I help you?", activity.mDataArrays.get(0).getMessage());

            ((EditText) activity.findViewById(R.id.kf5_chat_edittext)).setText("Hi");
            activity.findViewById(R.id.kf5_chat_send_btn).performClick();
            // Row 0 is the welcome, row 1 the sent "Hi", which must reach status 0, and row 2 the
            // agent's reply.
            await(() -> activity.mDataArrays.size() == 3 && activity.mDataArrays.get(1).getStatus() == 0, 30);
            assertEquals("Anna got your message: Hi", activity.mDataArrays.get(2).getMessage());

            ListView list = (ListView) activity.findViewById(R.id.kf5_chat_listview);
            // Each long press opens a dialog whose right button is pressed; the clipboard is then
            // expected to hold row 2's text, the later of the two.
            for (int position : new int[]{1, 2}) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
                ShadowDialog.getLatestDialog().findViewById(R.id.kf5_dialog_right).performClick();
            }
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("Anna got your message: Hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            // the closed screen leaves the event bus, so it takes no later test's events
            if (chatScreen != null) chatScreen.destroy();
            helpDesk.stop();
        }
    }

    @Test
    public void connectGetsTheSettingsAndASentTextIsAckedAndStored() throws Exception {
        MessageService service = bind("visitor-1");
        // The first status-1 event carries a JSONObject whose kfid must be 1.
        assertEquals(1, ((JSONObject) event(1, 30).getObject()).getInt("kfid"));

        IMMessage message = text("Where is my download?");
        service.sendTextMessage(message);
        IMMessage acked = (IMMessage) event(1400, 30).getObject();
        // The ack is matched to the sent message by its random value.
        assertEquals(message.getValue(), acked.getValue());
        // Asks for the page ending one past the last message's time; only the acked message is
        // expected there, stored with status 0.
        List<IMMessage> stored = service.getLastPagesMessage(service.getLastMessageTime() + 1);
        assertEquals(1, stored.size());
        assertEquals(acked.getId(), stored.get(0).getId());
        assertEquals(0, stored.get(0).getStatus());
    }

    @Test
    public void inTheQueueThePositionArrivesThenTheAgentWithTheWelcome() throws Exception {
        // A raw socket.io client connects first and sends the agents-assign request, and its ack
        // is awaited, so the service's own request comes second; it expects queue answer 1.
        Socket first = IO.socket(chat.url() + "?token=first");
        first.connect();
        final Object[] firstAnswer = new Object[1];
        first.emit(Socket.EVENT_MESSAGE, SocketRequestParams.getAgentsAssignParams(null, false),
                (Ack) args -> firstAnswer[0] = args[1]);
        await(() -> firstAnswer[0] != null, 30);

        MessageService service = bind("second");
        event(1, 30);
        service.sendGetAgentsRequest();
        assertEquals(1, event(3100, 30).getObject());
        IMMessage queued = text("Still there?");
        service.sendMessageWhenInQueue(queued);
        // Waits for status 3400 after the queued send before the first client leaves.
        event(3400, 30);

        // Only after the first client disconnects are the agent (3300) and the welcome (300)
        // expected.
        first.disconnect();
        assertEquals("Anna", ((Agent) event(3300, 30).getObject()).getName());
        assertEquals("Hello, this is Anna. How can I help you?", ((IMMessage) event(300, 30).getObject()).getMessage());
        List<IMMessage> stored = service.getLastPagesMessage(service.getLastMessageTime() + 1);
        // The message sent while queued must be the first one on the stored page.
        assertEquals(queued.getValue(), stored.get(0).getValue());
    }

    @Test
    public void anAgentsPushReachesTheBus() throws Exception {
        MessageService service = bind("visitor-1");
        event(1, 30);
        // Reads the service's private socket and calls its first message listener directly,
        // feeding a push as if the server sent it; hence the short 5 s wait.
        Socket socket = ReflectionHelpers.getField(service, "socket");
        socket.listeners(Socket.EVENT_MESSAGE).get(0).call("{\"path\":\"chat.push\",\"value\":{\"agents\":[{\"id\":1,\"name\":\"Anna\"}]}}");
        List<?> agents = (List<?>) event(200, 5).getObject();
        assertEquals("Anna", ((Agent) agents.get(0)).getName());
    }

    @Test
    public void theEmojiPanelKeepsItsFivePagesWhenItsViewIsMadeAgain() {
        // Done first, before any fragment view exists.
        ResourceIDFinder.init(app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmojiFragment emoji = EmojiFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, emoji).commit();
        // Each commit is run at once, so detach destroys the view and attach makes it again before
        // the page count is read.
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().detach(emoji).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().attach(emoji).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals(5, ((ViewPager) emoji.getView().findViewById(R.id.kf5_viewPager)).getAdapter().getCount());
    }

    @Test
    public void aSendWithTheServerGoneIsMarkedFailed() throws Exception {
        MessageService service = bind("visitor-1");
        event(1, 30);
        // Stopping the server after connecting makes the next send fail; up to 70 s are allowed
        // for status 500, whose object is the message's value, and the stored copy must then have
        // status -1.
        chat.stop();
        IMMessage message = text("Hello?");
        service.sendTextMessage(message);
        assertEquals(message.getValue(), event(500, 70).getObject());
        assertEquals(-1, service.getLastPagesMessage(service.getLastMessageTime() + 1).get(0).getStatus());
    }
}
