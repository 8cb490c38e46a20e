/*
 * Robolectric tests for the home tab, TingFeatureFragment, against the rule's ContentServer data.
 * Each test builds TabActivity, finds the fragment through home, and polls with await because
 * loading runs in the background. The tests cover the banner pager and tag groups, a banner click
 * opening the reader, the offline path through NetworkErrorActivity and its retry, data with no
 * banner images, and a destroyed screen receiving a refresh broadcast.
 */
package com.altatro.ting.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.altatro.ting.ContentServerRule;
import com.altatro.ting.R;
import com.altatro.server.ContentServer;
import com.altatro.ting.ui.NetworkErrorActivity;
import com.altatro.ting.ui.TabActivity;
import com.altatro.ting.ui.TingReaderActivity;
import com.altatro.ting.ui.adapter.ChannelTagAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.altatro.ting.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TingFeatureFragmentTest {
    @Rule
    public ContentServerRule content = new ContentServerRule();

    /**
     * Static and package-visible so ToolFragmentTest can find the home fragment the same way.
     */
    static TingFeatureFragment home(TabActivity activity) {
        return (TingFeatureFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_content);
    }

    @Test
    public void homeShowsTheServersBannerAndTagGroupsAndABannerPageOpensItsArticle() throws Exception {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        final TingFeatureFragment home = home(activity);
        // Loading is asynchronous, so the test waits for any page before asserting the exact count
        // of 5 from the shared data.
        await(() -> home.pagerAdapter.getCount() > 0);
        assertEquals(5, home.pagerAdapter.getCount());
        assertEquals("A small robot learns to sing", home.pagerAdapter.articles.get(0).title);
        ChannelTagAdapter tags = home.listAdapter;
        // The shared data yields two tag groups. The first group's first channel has its title and
        // a child count of 23.
        assertEquals(2, tags.getGroupCount());
        assertEquals("Daily Listening", tags.tags.get(0).title);
        assertEquals("Slow News", tags.tags.get(0).channels[0].title);
        assertEquals(23, tags.tags.get(0).channels[0].child_count);

        // The pager's pages are child fragments. Only the page whose position is 1 is clicked, so
        // the started reader must carry the second banner article's uuid.
        for (android.support.v4.app.Fragment page : home.getChildFragmentManager().getFragments())
            if (((FeatureViewPagerFragment) page).position == 1) page.getView().findViewById(R.id.article_big_image_view).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(TingReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(home.pagerAdapter.articles.get(1).uuid, reader.getStringExtra("articleId"));
    }

    @Test
    public void offlineWithNothingLoadedTheErrorScreenRetriesTheHomePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored for the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With the server stopped and no active network, the first load fails and the main screen
        // starts NetworkErrorActivity.
        content.server.stop();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        // peek leaves the intent queued, so the following get returns the same one.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetworkErrorActivity.class.getName(), error.getComponent().getClassName());

        // A new server may listen on a different port, so key_server_host is rewritten before the
        // network comes back.
        ContentServer server = ContentServer.start(ContentServer.DATA);
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_server_host", server.url()).commit();
            shadowOf(connectivity).setActiveNetworkInfo(online);
            // The retry button finishes the error screen and makes the original main screen
            // reload, which then shows all 5 banners.
            final NetworkErrorActivity errorScreen = Robolectric.buildActivity(NetworkErrorActivity.class, error).setup().get();
            errorScreen.findViewById(R.id.action_button).performClick();
            await(errorScreen::isFinishing);
            final TingFeatureFragment home = home(activity);
            await(() -> home.pagerAdapter.getCount() == 5);
        } finally {
            // The extra server is stopped even if an await fails.
            server.stop();
        }
    }

    @Test
    public void aHomePageWithNoBannerArticlesShowsItsTags() throws Exception {
        // Sets has_image to false on every article in the server file. This leaves no banner
        // candidates while the tags stay the same.
        File file = new File(content.server.data, "articles.json");
        ArrayNode articles = (ArrayNode) new ObjectMapper().readTree(file);
        for (JsonNode article : articles) ((ObjectNode) article).put("has_image", false);
        new ObjectMapper().writeValue(file, articles);
        final TingFeatureFragment home = home(Robolectric.buildActivity(TabActivity.class).setup().get());
        // The test waits for the tags first, so the empty pager is checked only after loading has
        // finished.
        await(() -> home.listAdapter.getGroupCount() == 2);
        assertEquals(0, home.pagerAdapter.getCount());
    }

    @Test
    public void aClosedMainScreenTakesNoMoreRefreshes() throws Exception {
        ActivityController<TabActivity> screen = Robolectric.buildActivity(TabActivity.class).setup();
        final TingFeatureFragment home = home(screen.get());
        await(() -> home.pagerAdapter.getCount() > 0);
        // There is no assertion: the test passes if delivering network_error_refresh to a
        // destroyed screen throws nothing on the main thread.
        screen.pause().stop().destroy();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("network_error_refresh"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
