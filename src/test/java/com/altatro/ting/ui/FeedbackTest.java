/*
 * Drives the feedback and help-centre screens under Robolectric against a local HelpDeskServer,
 * and checks what each screen sends and shows. Each test starts a fresh server and stores its URL
 * as the help-desk address before ResourceIDFinder is initialised. tearDown clears the shared
 * homepage config and stops the server. Most tests first store a reader's email in default
 * preferences, then build an activity, trigger clicks or scroll callbacks, and poll with await
 * until the asynchronous request has changed the activity's state. Submitted tickets are checked
 * by reading back what the server recorded for an email address.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.altatro.ting.EudicApplication;
import com.altatro.ting.R;
import com.altatro.ting.io.model.HomepageConfigModel;
import com.altatro.ting.ui.view.SuggestionGuideActivity;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.server.HelpDeskServer;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.view.RefreshListView;
import com.valvavia.cyvelix.HelpCenterTypeActivity;
import com.valvavia.cyvelix.OrderAttributeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.altatro.ting.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Fake help-desk backend, created anew for each test; its recorded requests are looked up by
     * email to verify what the screens submitted.
     */
    private HelpDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = new HelpDeskServer();
        Context context = RuntimeEnvironment.getApplication();
        // The help-desk address has to point at this test's server before any screen is built,
        // because each server gets its own URL.
        SDKPreference.setHelpDeskUrl(context, server.url());
        ResourceIDFinder.init(context);
    }

    @After
    public void tearDown() {
        // homepageConfig is a static field, so the use_kf5 flag set by one test would otherwise
        // still be in place for the next test.
        EudicApplication.homepageConfig = null;
        server.stop();
    }

    /**
     * Stores the email the feedback screens use for the current reader. commit writes
     * synchronously, so the value is in place before the activity is built on the next line of the
     * caller.
     */
    private static void signInAs(String email) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_suggestion_email", email).commit();
    }

    @Test
    public void suggestionNeedsAnEmailThenBecomesATicket() throws Exception {
        // The config is replaced and its flag set before the activity is created, so the activity
        // sees it from its first lifecycle call.
        EudicApplication.homepageConfig = new HomepageConfigModel();
        EudicApplication.homepageConfig.use_kf5 = true;
        final SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editSuggestion)).setText("Please add subtitles");
        // A real 8x8 PNG in the cache directory gives the picker result a readable file, so both
        // the preview and the uploaded attachment can be checked.
        java.io.File picture = new java.io.File(activity.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.image_add).performClick();
        // Answers the picker intent that image_add started with RESULT_OK and the file's URI, as a
        // gallery app would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        android.widget.LinearLayout previews = (android.widget.LinearLayout) activity.findViewById(R.id.image_contain);
        // The container starts with the add button only, so one picked picture makes two children,
        // with the picture at index 1.
        assertEquals(2, previews.getChildCount()); // the add button and the picture
        assertTrue(((android.widget.ImageView) previews.getChildAt(1)).getDrawable() != null);
        // The first submit has no email. After the background work has had time to run and the
        // main looper is drained, the activity must still be open.
        activity.findViewById(R.id.btnSubmit).performClick();
        // The sleep lets a background thread post its result before idle drains the looper; if
        // idle ran first, the check below could pass without the submit having been handled.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.editEmail)).setText("new@example.com");
        activity.findViewById(R.id.btnSubmit).performClick();
        // With an email entered, the submit goes through and the activity finishes. The server
        // then holds exactly one request for that email, whose first comment carries the typed
        // text and one attachment.
        await(() -> activity.isFinishing());
        List<JSONObject> tickets = server.requestsOf("new@example.com");
        assertEquals(1, tickets.size());
        assertEquals("Please add subtitles", tickets.get(0).getJSONArray("comments").getJSONObject(0).getString("content"));
        assertEquals(1, tickets.get(0).getJSONArray("comments").getJSONObject(0).getJSONArray("attachments").length());
    }

    @Test
    public void ticketListLoadsTheNextPageAtTheBottom() throws Exception {
        signInAs("reader@example.com");
        final CustomKFFeedBackListActivity activity = Robolectric.buildActivity(CustomKFFeedBackListActivity.class).setup().get();
        // The first page holds three tickets, and nextPage has moved on to 2 for the following
        // request.
        await(() -> activity.requesters.size() == 3);
        assertEquals("Download speed", activity.requesters.get(0).getTitle());
        assertEquals(2, activity.nextPage);

        RefreshListView list = (RefreshListView) activity.findViewById(R.id.kf5_look_feed_back_listview);
        // Setting lastVisibleIndex to the list size makes it look as if the last row has been
        // scrolled into view before the idle scroll event is delivered.
        activity.lastVisibleIndex = activity.requesters.size();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> activity.requesters.size() == 4);
        assertEquals("Audio stops", activity.requesters.get(3).getTitle());
        // After the second page the fourth ticket is appended, and nextPage is expected to read
        // -100 rather than 3.
        assertEquals(-100, activity.nextPage);
    }

    @Test
    public void replyIsAddedToTheTicket() throws Exception {
        signInAs("reader@example.com");
        // Ticket "3" opens with one existing comment, which is what the await below waits for.
        Intent intent = new Intent().putExtra("id", "3").putExtra("title", "Subtitles");
        final CustomFeedBackDetailsActivity activity = Robolectric.buildActivity(CustomFeedBackDetailsActivity.class, intent).setup().get();
        await(() -> activity.commentList.size() == 1);
        activity.replyEditText.setText("Any news?");
        activity.findViewById(R.id.kf5_feed_back_send).performClick();
        // The reply is appended locally at index 1 and reaches SUCCESS once the server answers.
        // The server's third recorded request for this email (index 2) then carries it as the
        // ticket's second comment.
        await(() -> activity.commentList.get(1).getMessageStatu() == MessageStatu.SUCCESS);
        assertEquals("Any news?", server.requestsOf("reader@example.com").get(2).getJSONArray("comments").getJSONObject(1).getString("content"));
    }

    @Test
    public void aReplyThatGetsNoAnswerIsMarkedFailedAndSentAgainOnALongPress() throws Exception {
        signInAs("reader@example.com");
        Intent intent = new Intent().putExtra("id", "3").putExtra("title", "Subtitles");
        final CustomFeedBackDetailsActivity activity = Robolectric.buildActivity(CustomFeedBackDetailsActivity.class, intent).setup().get();
        await(() -> activity.commentList.size() == 1);
        // Stopping the server before sending makes the reply request fail, so the local entry ends
        // up FAILED.
        server.stop();
        activity.replyEditText.setText("Any news?");
        activity.findViewById(R.id.kf5_feed_back_send).performClick();
        await(() -> activity.commentList.get(1).getMessageStatu() == MessageStatu.FAILED);

        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.kf5_feed_back_detail_listview);
        // Position 2 is passed for the reply held at commentList index 1. The long press opens a
        // dialog whose right button resends the reply.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.kf5_dialog_right).performClick();
        // The resend marks the entry SENDING before the request runs. Because the server is still
        // stopped, the entry falls back to FAILED.
        assertEquals(MessageStatu.SENDING, activity.commentList.get(1).getMessageStatu());
        await(() -> activity.commentList.get(1).getMessageStatu() == MessageStatu.FAILED);
    }

    @Test
    public void ticketAttributesThatCannotLoadCloseTheLoadingDialogWithAMessage() throws Exception {
        // With no server, the ticket-attribute load fails. The test waits for the error toast,
        // then checks that the loading dialog is no longer showing.
        server.stop();
        Robolectric.buildActivity(OrderAttributeActivity.class, new Intent().putExtra("ticket_id", "3")).setup();
        await(() -> "连接服务器失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closedTicketHidesTheReplyBox() throws Exception {
        signInAs("reader@example.com");
        // Ticket "2" is a closed ticket, so the details screen shows closedView and hides
        // replyLayout.
        Intent intent = new Intent().putExtra("id", "2").putExtra("title", "Missing channel");
        final CustomFeedBackDetailsActivity activity = Robolectric.buildActivity(CustomFeedBackDetailsActivity.class, intent).setup().get();
        await(() -> activity.commentList.size() == 1);
        assertEquals(View.VISIBLE, activity.closedView.getVisibility());
        assertEquals(View.GONE, activity.replyLayout.getVisibility());
    }

    @Test
    public void helpCentreSearchListsMatchingPosts() throws Exception {
        signInAs("reader@example.com");
        SuggestionGuideActivity guide = Robolectric.buildActivity(SuggestionGuideActivity.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) guide.findViewById(R.id.suggestion_guide_list);
        rows.performItemClick(null, 0, 0);
        // Tapping the first guide row starts the help centre. Its intent is handed to a new
        // HelpCenterTypeActivity built on the next line, so that screen gets the same extras.
        Intent next = shadowOf(guide).getNextStartedActivity();
        final HelpCenterTypeActivity help = Robolectric.buildActivity(HelpCenterTypeActivity.class, next).setup().get();
        final android.widget.ListView list = (android.widget.ListView) help.findViewById(R.id.kf5_help_center_listview);
        await(() -> list.getAdapter().getCount() == 3);

        EditText search = (EditText) help.findViewById(R.id.kf5_search_content_edittext);
        search.setText("download");
        // An Enter key-down on the search box submits the query. The list narrows from three posts
        // to the two matching "download", in the order shown.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Download articles for offline listening", ((HelpCenterItem) list.getAdapter().getItem(0)).getValue());
        assertEquals("Delete downloaded articles", ((HelpCenterItem) list.getAdapter().getItem(1)).getValue());
    }

    @Test
    public void helpCentreLoadsTheNextPageAtTheBottom() throws Exception {
        HelpCenterTypeActivity help = Robolectric.buildActivity(HelpCenterTypeActivity.class).setup().get();
        final android.widget.ListView list = (android.widget.ListView) help.findViewById(R.id.kf5_help_center_listview);
        await(() -> list.getAdapter().getCount() == 3);
        // The scroll listener is read from the platform's private mOnScrollListener field, because
        // ListView offers no public getter for it.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // onScroll with first row 0, 3 visible rows and 3 total marks the end of the list as
        // visible. The idle state then requests the next page, which brings the count to 4 and
        // leaves the first item unchanged.
        scroll.onScroll(list, 0, 3, 3);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("Listening", ((HelpCenterItem) list.getAdapter().getItem(0)).getValue());
        assertEquals("Word lists", ((HelpCenterItem) list.getAdapter().getItem(3)).getValue());
    }
}
