package com.altatro.ting.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.dict.util.JniApi;
import com.altatro.ting.ContentServerRule;
import com.altatro.ting.R;
import com.altatro.ting.ui.ArticleListActivity;
import com.altatro.ting.ui.LoginActivity;
import com.altatro.ting.ui.TabActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.altatro.ting.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleListFragmentTest {
    @Rule
    public ContentServerRule content = new ContentServerRule();

    public static ArticleListFragment open(String channelId, int childCount) throws Exception {
        Intent intent = new Intent().putExtra("channelId", channelId).putExtra("childCount", childCount);
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        final ArticleListFragment fragment = (ArticleListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.article_list_fragment);
        await(() -> fragment.channel != null && !fragment.isLoading && fragment.adapter.getArticleCount() > 0);
        return fragment;
    }

    @Test
    public void tagsTabListsCategoriesAndGroupsOpensATagAndRefreshes() throws Exception {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final TagFragment tags = (TagFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_content);
        await(() -> tags.expandableAdapter != null);
        assertEquals(3, tags.categories.length);
        assertEquals("Everyday", tags.tagTitles.get(0));
        assertEquals("Relax", tags.tagGroups.get(0)[1].title);
        tags.expandableAdapter.getChildView(0, 1, false, null, tags.expandableList).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tag-relax", next.getStringExtra("channelId"));

        File file = new File(content.server.data, "categories.json");
        ArrayNode categories = (ArrayNode) new ObjectMapper().readTree(file);
        categories.insertObject(0).put("uuid", "cat-new").put("title", "Podcasts").put("item_type", 5).putArray("channels").add("ch-radio");
        new ObjectMapper().writeValue(file, categories);
        tags.refreshData();
        await(() -> tags.categories != null && tags.categories.length == 4);
        ListView header = tags.headerListView;
        assertEquals(4, header.getAdapter().getCount());
        assertEquals("Podcasts", ((TextView) header.getAdapter().getView(0, null, header)).getText().toString());
    }

    @Test
    public void articlesPageToTheChannelsCountAndFilterByTitle() throws Exception {
        final ArticleListFragment list = open("ch-news", 23);
        assertEquals("Slow News", list.titleView.getText().toString());
        assertEquals(20, list.adapter.getArticleCount());
        assertTrue(list.hasMore);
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

        JniApi.setAppSetting("tool_auth_UserId", "u42");
        list.getView().findViewById(R.id.subscribe_action_button).performClick();
        await(() -> list.channel.subscribed);
        assertTrue(open("ch-science", 6).channel.subscribed);
    }
}
