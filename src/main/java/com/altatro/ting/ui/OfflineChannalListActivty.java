/*
 * Lists, by title, the channels that own at least one article whose offline cache is complete. A
 * tap opens ArticleListActivity in offline mode for that channel. The query runs in every
 * onResume, so the list reflects downloads finished or deleted while the user was away. The
 * channel models and the adapter's titles are filled in the same loop, which keeps a tapped
 * position valid for both.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altatro.ting.R;
import com.altatro.ting.data.TingProvider;
import com.altatro.ting.io.model.TingBaseModel;
import com.altatro.ting.io.model.TingChannelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels that have downloaded articles; a tap lists a channel's downloads, offline.
 */
public class OfflineChannalListActivty extends BaseActivity {
    /**
     * This list is parallel to the adapter's title list. Index i in one is the same channel as
     * index i in the other.
     */
    final List<TingChannelModel> channels = new ArrayList<TingChannelModel>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, OfflineChannalListActivty.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        setContentView(R.layout.activity_list);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row position as an index into channels, which is valid because both
                // lists share one order.
                onChannelClick(channels.get(position));
            }
        });
    }

    void onChannelClick(TingChannelModel channel) {
        // "offline" set to true tells ArticleListActivity to show only this channel's downloads.
        // "title" gives it the channel name to display.
        startActivity(new Intent(this, ArticleListActivity.class)
                .putExtra("channelId", channel.uuid).putExtra("offline", true).putExtra("title", channel.title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadChannels();
    }

    void loadChannels() {
        // Clearing first stops a reload on resume from appending duplicates of the previous
        // results.
        channels.clear();
        // The subquery keeps only channels that are the parent_uuid of a completely cached
        // article. The rows are sorted by title.
        Cursor cursor = getContentResolver().query(TingProvider.CHANNELS, null,
                "uuid IN (SELECT parent_uuid FROM article WHERE offline_cache=?)",
                new String[]{String.valueOf(TingBaseModel.OFFLINE_CACHE_COMPLETE)}, "title");
        List<String> titles = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                TingChannelModel channel = new TingChannelModel(cursor);
                channels.add(channel);
                titles.add(channel.title);
            }
        } finally {
            cursor.close();
        }
        ((ListView) findViewById(android.R.id.list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }
}
