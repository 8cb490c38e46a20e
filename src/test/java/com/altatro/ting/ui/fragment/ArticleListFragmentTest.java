/*
 * Exercises the channel article list and the tags tab against the content server held by
 * ContentServerRule, whose data files a test can rewrite before asking for a refresh. open builds
 * an article list screen for a channel and waits until the fragment has its channel, is not
 * loading and shows articles; the reader tests reuse it too. The other tests cover paging and
 * filtering, subscribing with and without a login, and answers that arrive after a refresh or
 * after the screen or fragment is gone, where the check is that the late answer changes nothing
 * and throws nothing.
 */
package com.altatro.ting.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.ContentServerRule;
import com.altatro.ting.R;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.request.ArticleListRequest;
import com.altatro.ting.ui.ArticleListActivity;
import com.altatro.ting.ui.LoginActivity;
import com.altatro.ting.ui.TabActivity;
import com.altatro.ting.ui.TingReaderActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.altatro.ting.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleListFragmentTest {
    @Rule
    public ContentServerRule content = new ContentServerRule();

    /**
     * childCount travels with the channel id; for ch-news, 23 is the number the list pages up to.
     */
    public static ArticleListFragment open(String channelId, int childCount) throws Exception {
        Intent intent = new Intent().putExtra("channelId", channelId).putExtra("childCount", childCount);
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        final ArticleListFragment fragment = (ArticleListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.article_list_fragment);
        // Returns once the first page is in, so a channel with no articles would not satisfy this
        // wait.
        await(() -> fragment.channel != null && !fragment.isLoading && fragment.adapter.getArticleCount() > 0);
        return fragment;
    }

    @Test
    public void tagsTabListsCategoriesAndGroupsOpensATagAndRefreshes() throws Exception {
        ActivityController<TabActivity> screen = Robolectric.buildActivity(TabActivity.class).setup();
        TabActivity activity = screen.get();
        // Navigation item 1 is the tags tab; idling runs the fragment transaction so
        // findFragmentById finds it.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final TagFragment tags = (TagFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_content);
        await(() -> tags.expandableAdapter != null);
        assertEquals(3, tags.categories.length);
        assertEquals("Everyday", tags.tagTitles.get(0));
        assertEquals("Relax", tags.tagGroups.get(0)[1].title);
        // Child 1 of group 0 is the "Relax" tag; clicking it opens its article list with channel
        // id tag-relax.
        tags.expandableAdapter.getChildView(0, 1, false, null, tags.expandableList).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tag-relax", next.getStringExtra("channelId"));

        // The server's categories file gets a new first entry, so the refresh must fetch again to
        // see four categories.
        File file = new File(content.server.data, "categories.json");
        ArrayNode categories = (ArrayNode) new ObjectMapper().readTree(file);
        categories.insertObject(0).put("uuid", "cat-new").put("title", "Podcasts").put("item_type", 5).putArray("channels").add("ch-radio");
        new ObjectMapper().writeValue(file, categories);
        tags.refreshData();
        await(() -> tags.categories != null && tags.categories.length == 4);
        ListView header = tags.headerListView;
        assertEquals(4, header.getAdapter().getCount());
        assertEquals("Podcasts", ((TextView) header.getAdapter().getView(0, null, header)).getText().toString());

        // an answer that arrives after the screen is gone
        screen.pause().stop().destroy();
        new TagFragment.TagInfoCallback(tags).onSuccess("{}");
        new TagFragment.TagInfoCallback(tags).onFailure(null, new IOException("timeout"));
    }

    @Test
    public void articlesPageToTheChannelsCountAndFilterByTitle() throws Exception {
        final ArticleListFragment list = open("ch-news", 23);
        assertEquals("Slow News", list.titleView.getText().toString());
        // The first page holds 20 of the channel's 23 articles, so more remain.
        assertEquals(20, list.adapter.getArticleCount());
        assertTrue(list.hasMore);
        // This call fetches the rest, bringing the count to 23 and clearing hasMore.
        list.loadArticles(true, false);
        await(() -> !list.isLoading && list.adapter.getArticleCount() == 23);
        assertFalse(list.hasMore);
        ((EditText) list.getActivity().findViewById(R.id.filter_edit)).setText("robot");
        assertEquals(3, list.adapter.getArticleCount());
        assertTrue(list.adapter.getArticle(0).title.contains("robot"));
    }

    @Test
    public void subscribingNeedsALoginThenTogglesOnTheServer() throws Exception {
        final ArticleListFragment list = open("ch-science", 6);
        list.getView().findViewById(R.id.subscribe_action_button).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(list.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // With a stored user id the same click subscribes instead of asking for a login.
        JniApi.setAppSetting("tool_auth_UserId", "u42");
        list.getView().findViewById(R.id.subscribe_action_button).performClick();
        await(() -> list.channel.subscribed);
        // A fresh screen for the same channel reads the subscription back from the server.
        assertTrue(open("ch-science", 6).channel.subscribed);
    }

    @Test
    public void aPageAskedBeforeARefreshIsDroppedWhenItAnswersAfterIt() throws Exception {
        ArticleListActivity activity = (ArticleListActivity) open("ch-news", 23).getActivity();
        final List<Runnable> held = new ArrayList<Runnable>();
        // Any page past the first is held instead of sent, so its answer can be delivered after
        // the refresh.
        final ArticleListFragment list = new ArticleListFragment() {
            @Override
            protected void sendRequest(ArticleListRequest request) {
                if (pageIndex > 0) held.add(request); // the second page answers late
                else super.sendRequest(request);
            }
        };
        activity.getSupportFragmentManager().beginTransaction().add(list, "late").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        await(() -> list.channel != null && !list.isLoading && list.adapter.getArticleCount() == 20);
        // The first call asks for the next page, which is held; the second refreshes, and that
        // answer arrives.
        list.loadArticles(true, false);
        list.loadArticles(false, true);
        await(() -> !list.isLoading);
        // The held request runs on its own thread and is joined, then the looper is idled so
        // whatever it posted runs; the count stays at 20 instead of reaching 23.
        Thread late = new Thread(held.get(0));
        late.start();
        late.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.adapter.getArticleCount());
    }

    @Test
    public void aListOpenedAfterADownloadSelectionOpensATappedArticle() throws Exception {
        // Menu item 3 is picked on a first screen for the channel; a second screen for the same
        // channel is then opened.
        open("ch-stories", 4).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(3)));
        ArticleListFragment list = open("ch-stories", 4);
        // Position 1 with id 0; position 0 is the header.
        list.getListView().performItemClick(null, 1, 0); // the first article, after the header
        assertEquals(TingReaderActivity.class.getName(),
                shadowOf(list.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSubscriptionAnsweredAfterTheListIsGoneIsDropped() throws Exception {
        final ArticleListFragment list = open("ch-science", 6);
        JniApi.setAppSetting("tool_auth_UserId", "u42");
        final CountDownLatch gate = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) // holds the request back until the list is gone
            BackgroundTasks.getInstance().execute(() -> { try { gate.await(); } catch (InterruptedException e) { } });
        list.getView().findViewById(R.id.subscribe_action_button).performClick();
        ArticleListActivity activity = (ArticleListActivity) list.getActivity();
        // The fragment is removed while its request is still held.
        activity.getSupportFragmentManager().beginTransaction().remove(list).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        final Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on threads without their own handler are recorded here, and the
        // previous handler is restored in finally so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            gate.countDown();
            // The channel object still records the subscription; the extra 200 ms gives any later
            // callback time to throw before the check.
            await(() -> list.channel.subscribed);
            Thread.sleep(200);
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
