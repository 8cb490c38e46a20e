/*
 * Checks the search screen against the content server provided by ContentServerRule. type sets the
 * query, waits out the debounce in both wall-clock time and main-looper time, then waits until the
 * activity has recorded the query or shows its no-info text. The tests cover grouped channel and
 * article results, history order with duplicates merged, and that a new answer replaces the shown
 * results only once it reaches the UI thread.
 */
package com.altatro.ting.ui;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.altatro.ting.ContentServerRule;
import com.altatro.ting.R;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingChannelModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static com.altatro.ting.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public ContentServerRule content = new ContentServerRule();

    private static void type(final SearchActivity search, final String query) throws Exception {
        ((EditText) search.findViewById(R.id.id_search_editText)).setText(query);
        Thread.sleep(450); // the debounce compares wall-clock times
        // The looper clock is advanced by the same 450 ms, so any delayed post from the debounce
        // runs as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        // Either condition ends the wait, because a query with no matches, such as "zebra", is
        // expected to show the no-info view.
        await(() -> query.equals(search.currentQuery) || search.noInfoTextView.getVisibility() == View.VISIBLE);
    }

    /** Opens the first result of the last search, which saves the query. */
    private static void openFirstResult(SearchActivity search) {
        // Flat position 0 of the expandable result list is the first group's header, so position 1
        // is that group's first child.
        search.resultListView.performItemClick(null, 1, 0);
    }

    @Test
    public void aQueryListsMatchingChannelsAndArticles() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Six grid titles load before anything is typed; waiting for them keeps the first query
        // from racing the start-up load.
        await(() -> search.gridTitles.size() == 6);
        type(search, "listen");
        assertEquals(Arrays.asList("Channels", "Articles"), search.groupTitles);
        assertEquals("Bedtime Stories", ((TingChannelModel) search.resultAdapter.getChild(0, 0)).title);
        // "listen" gives a Channels group followed by an Articles group, and the second group
        // holds 37 articles.
        assertEquals(37, search.resultAdapter.getChildrenCount(1));
        type(search, "bridge");
        assertTrue(((TingArticleModel) search.resultAdapter.getChild(0, 0)).title.contains("bridge"));
        type(search, "zebra");
        assertEquals(View.VISIBLE, search.noInfoTextView.getVisibility());
    }

    @Test
    public void historyKeepsQueriesNewestFirstAndDeletesThem() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // "robot" is searched twice. History keeps a single entry for it, moved to the front, so
        // the result is [robot, river].
        for (String query : new String[]{"robot", "river", "robot"}) {
            type(search, query);
            openFirstResult(search);
        }
        ((EditText) search.findViewById(R.id.id_search_editText)).setText("");
        assertEquals(Arrays.asList("robot", "river"), search.historyList);
        search.clearHistory();
        assertEquals(0, search.historyList.size());
    }

    @Test
    public void aNewAnswerChangesTheShownResultsOnTheUiThread() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(search, "listen");
        ((EditText) search.findViewById(R.id.id_search_editText)).setText("bridge");
        Thread.sleep(450);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        // Polls, up to 500 times every 20 ms, until the main looper has pending work, which means
        // the background answer has been posted but not yet applied.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(20); // until the answer is handed to the UI thread
        // The "listen" results, two groups, are still shown until the looper runs. await then
        // drains it, and the single "bridge" group replaces them.
        assertEquals(2, search.resultAdapter.getGroupCount());
        await(() -> "bridge".equals(search.currentQuery));
        assertEquals(1, search.resultAdapter.getGroupCount());
    }
}
