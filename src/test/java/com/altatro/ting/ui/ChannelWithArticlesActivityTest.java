/*
 * Inserts one subscribed channel through TingProvider, opens ChannelWithArticlesActivity and
 * checks its two-page ViewPager. The first page's list shows the channel's title. Clicking the
 * second segment moves the pager to page 1 and marks that segment selected.
 */
package com.altatro.ting.ui;

import android.content.ContentValues;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.altatro.ting.R;
import com.altatro.ting.data.TingProvider;
import com.altatro.ting.io.model.TingChannelModel;
import com.altatro.ting.ui.fragment.ChannelWithArticlesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChannelWithArticlesActivityTest {
    @Test
    public void theSegmentsSwitchBetweenSubscribedChannelsAndOpenedArticles() {
        TingChannelModel channel = new TingChannelModel();
        channel.uuid = "ch-news";
        channel.title = "Slow News";
        channel.create_time = channel.update_time = new Date();
        channel.subscribed = true;
        ContentValues values = new ContentValues();
        channel.writeContentValues(values);
        // The channel row exists before the activity is built, so the first page's list can load
        // it on setup.
        RuntimeEnvironment.getApplication().getContentResolver().insert(TingProvider.CHANNELS, values);

        ChannelWithArticlesActivity activity = Robolectric.buildActivity(ChannelWithArticlesActivity.class)
                .setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.channelwitharticle_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        ListView channels = ((ChannelWithArticlesFragment) activity.pages[0]).getListView();
        // The adapter item is the title string itself, not a channel model.
        assertEquals("Slow News", channels.getAdapter().getItem(0));
        activity.findViewById(R.id.segment_second).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(true, activity.findViewById(R.id.segment_second).isSelected());
    }
}
