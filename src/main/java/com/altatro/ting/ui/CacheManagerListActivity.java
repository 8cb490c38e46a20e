package com.altatro.ting.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingChannelModel;
import com.altatro.ting.service.OfflineCacheService;

/**
 * The cache manager: the channels with downloads; a tap deletes a channel's downloads, the menu
 * deletes them all.
 */
public class CacheManagerListActivity extends OfflineChannalListActivty {
    static final int MENU_CLEAR = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.cache_manager_title));
    }

    @Override
    void onChannelClick(final TingChannelModel channel) {
        new AlertDialog.Builder(this).setTitle(channel.title).setMessage(R.string.cache_manager_delete_channel)
                .setPositiveButton(R.string.menu_delete_cache, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (TingArticleModel article : AppConfig.getOfflineArticles(getContentResolver(), channel))
                            AppConfig.deleteArticleCache(getContentResolver(), article);
                        loadChannels();
                    }
                }).setNegativeButton(R.string.alert_cancel, null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_CLEAR, 0, R.string.cache_manager_clear);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CLEAR) {
            OfflineCacheService.clearCache(this);
            loadChannels();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
