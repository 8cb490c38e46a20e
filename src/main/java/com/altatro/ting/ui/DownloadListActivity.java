/*
 * Lists every article whose offline cache is not marked unavailable, newest cache time first, and
 * keeps the rows current while downloads run. Local broadcasts for a download start or finish set
 * which article the adapter marks as downloading and then reload the rows from the provider. A
 * runnable posted on the list view copies the service's static progress value into the adapter
 * every 300 ms. onCreate starts both the receiver and the polling loop, and onDestroy stops both.
 */
package com.altatro.ting.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.altatro.ting.R;
import com.altatro.ting.data.TingProvider;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingBaseModel;
import com.altatro.ting.service.OfflineCacheService;
import com.altatro.ting.ui.adapter.ArticleListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads: every article queued, downloading, done or failed, with the live progress.
 */
public class DownloadListActivity extends BaseActivity {
    ArticleListAdapter adapter;

    /**
     * A start broadcast sets the downloading id from its "downloadArticleId" extra. Any other
     * action clears it to null. Either way, the rows are then re-read so that state changes show.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.setDownloadingId("com.altatro.download_article_start".equals(intent.getAction())
                    ? intent.getStringExtra("downloadArticleId") : null);
            load();
        }
    };

    private final Runnable pollProgress = new Runnable() {
        @Override
        public void run() {
            adapter.setDownloadProgress(OfflineCacheService.downloadProgress);
            // Re-posts itself, so polling continues until onDestroy removes the callback.
            findViewById(android.R.id.list).postDelayed(this, 300);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        setContentView(R.layout.activity_list);
        // The adapter must exist before load() and before the receiver or poller can run, because
        // all three use it.
        adapter = new ArticleListAdapter(this, true);
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        ((ListView) findViewById(android.R.id.list)).setEmptyView(findViewById(android.R.id.empty));
        load();
        IntentFilter filter = new IntentFilter("com.altatro.download_article_start");
        filter.addAction("com.altatro.article_download_finish");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
        findViewById(android.R.id.list).post(pollProgress);
    }

    void load() {
        List<TingArticleModel> articles = new ArrayList<TingArticleModel>();
        // Rows are kept when their offline_cache value differs from OFFLINE_CACHE_UNAVAILABLE, so
        // queued, running, finished and failed rows all appear.
        Cursor cursor = getContentResolver().query(TingProvider.ARTICLES, TingArticleModel.PROJECTION, "offline_cache<>?",
                new String[]{String.valueOf(TingBaseModel.OFFLINE_CACHE_UNAVAILABLE)}, "offline_cache_time DESC");
        try {
            while (cursor.moveToNext()) articles.add(new TingArticleModel(cursor));
        } finally {
            // Closing in finally releases the cursor even when building a model throws.
            cursor.close();
        }
        adapter.setArticles(articles);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        // Without this line the self-reposting runnable would keep running on the view after the
        // screen is gone.
        findViewById(android.R.id.list).removeCallbacks(pollProgress);
        super.onDestroy();
    }
}
