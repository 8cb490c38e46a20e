/*
 * Tests article downloads for offline use. network() sets the active connection and sends the
 * system's connectivity broadcast. startQueued() finds the service intent that carries articles
 * and runs OfflineCacheService on it by hand. download() does both on Wi-Fi and waits for the
 * local finish broadcast of one article. The tests check the row's progress state, the media and
 * content files, the offline channel list, cache deletion and clearing, and the server being
 * stopped. They also check that Wi-Fi-only downloads wait on mobile data until Wi-Fi returns or
 * the preference is turned off.
 */
package com.altatro.ting.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.altatro.ting.ContentServerRule;
import com.altatro.ting.R;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.service.OfflineCacheService;
import com.altatro.ting.ui.fragment.ArticleListFragment;
import com.altatro.ting.ui.fragment.ArticleListFragmentTest;
import com.altatro.ting.util.Analytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.altatro.ting.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public ContentServerRule content = new ContentServerRule();
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Puts the device on a network of the type (ConnectivityManager.TYPE_WIFI...), telling the app as the system does. */
    static void network(int type) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the download service on what the app queued last. */
    static void startQueued() {
        Intent queued;
        // Started services are recorded in order and taken one at a time. If none carries
        // EXTRA_ARTICLES, getNextStartedService returns null and the loop throws.
        do queued = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!queued.hasExtra(OfflineCacheService.EXTRA_ARTICLES)); // the app also starts it plainly
        // Robolectric does not run started services, so the service is created and given its start
        // command here, with flags 0 and start id 1.
        Robolectric.buildService(OfflineCacheService.class, queued).create().startCommand(0, 1);
    }

    /** On Wi-Fi, runs the download service on what AppConfig queued, until it has finished the article. */
    static void download(final String uuid) throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // A one-element array lets the anonymous receiver set it, and |= keeps it true once the
        // article's finish arrives.
        final boolean[] finished = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0] |= uuid.equals(intent.getStringExtra("downloadArticleId"));
            }
        }, new IntentFilter("com.altatro.article_download_finish"));
        AppConfig.downloadArticles(RuntimeEnvironment.getApplication().getContentResolver(), new String[]{uuid}, RuntimeEnvironment.getApplication());
        startQueued();
        await(() -> finished[0]);
    }

    @Test
    public void aDownloadedArticleIsListedOfflineUntilItsCacheIsDeleted() throws Exception {
        ArticleListFragment list = ArticleListFragmentTest.open("ch-stories", 4);
        download("a30");
        // The first position after the header views is the row of a30, the article just
        // downloaded.
        View row = list.getListView().getAdapter().getView(list.getListView().getHeaderViewsCount(), null, list.getListView());
        RoundProgressBarWidthIcon button = (RoundProgressBarWidthIcon) row.findViewById(R.id.article_download);
        assertEquals(ProgressState.COMPLETE, button.state);
        // With an exact width of 120 and an unspecified height, the button takes exactly that
        // width.
        button.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(120, button.getMeasuredWidth());
        TingArticleModel article = AppConfig.getArticle(resolver, "a30");
        assertTrue(article.isCached());
        assertTrue(Analytics.getMediaFile("a30", false).length() > 0);
        assertTrue(OfflineCacheService.getContentFile("a30").exists());

        OfflineChannalListActivty offline = Robolectric.buildActivity(OfflineChannalListActivty.class).setup().get();
        // Only ch-stories has a downloaded article, so the offline list holds that single channel
        // with one article.
        assertEquals(1, offline.channels.size());
        assertEquals("ch-stories", offline.channels.get(0).uuid);
        assertEquals(1, AppConfig.getOfflineArticles(resolver, offline.channels.get(0)).size());

        AppConfig.deleteArticleCache(resolver, article);
        assertFalse(Analytics.getMediaFile("a30", false).exists());
        // Deleting the cache removes the media file and drops the article from the channel's
        // offline list.
        assertEquals(0, AppConfig.getOfflineArticles(resolver, offline.channels.get(0)).size());
    }

    @Test
    public void withTheServerGoneNothingIsCachedAndClearCacheEmptiesEverything() throws Exception {
        download("a30");
        content.server.stop();
        // The finish broadcast still comes for a31, yet with the server stopped no article row is
        // stored for it.
        download("a31");
        assertEquals(null, AppConfig.getArticle(resolver, "a31"));
        // Clearing the cache marks a30 as not cached and removes its media file.
        OfflineCacheService.clearCache(RuntimeEnvironment.getApplication());
        assertFalse(AppConfig.getArticle(resolver, "a30").isCached());
        assertFalse(Analytics.getMediaFile("a30", false).exists());
    }

    /** The channel list's row menu "Download" on the article at index. */
    private static void downloadFromRowMenu(ArticleListFragment list, final int index) {
        // Item id 1 is handled as Download, and the menu info gives the chosen row.
        list.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, index + 1, 0); // after the list's header
            }
        });
        startQueued();
    }

    @Test
    public void wifiOnlyDownloadsWaitOnMobileDataUntilWifiComesBack() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadListActivity downloads = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        // On mobile data with nothing queued, the download list shows its empty view.
        assertEquals(View.VISIBLE, downloads.findViewById(android.R.id.empty).getVisibility());

        ArticleListFragment list = ArticleListFragmentTest.open("ch-stories", 4);
        downloadFromRowMenu(list, 0);
        View row = list.getListView().getAdapter().getView(list.getListView().getHeaderViewsCount(), null, list.getListView());
        assertEquals(ProgressState.IDLE, ((RoundProgressBarWidthIcon) row.findViewById(R.id.article_download)).state);
        // The 300 ms give any background work time to start, yet no files may appear for a30.
        Thread.sleep(300);
        assertFalse(OfflineCacheService.getContentFile("a30").exists());
        assertFalse(Analytics.getMediaFile("a30", false).exists());
        // A new activity reads the queue afresh: one waiting entry, and the empty view is gone.
        DownloadListActivity waiting = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        assertEquals(1, waiting.adapter.getCount());
        assertEquals(View.GONE, waiting.findViewById(android.R.id.empty).getVisibility());

        network(ConnectivityManager.TYPE_WIFI);
        // The connectivity broadcast alone lets the waiting a30 finish, with no further
        // startQueued.
        await(() -> AppConfig.getArticle(resolver, "a30").isCached());
        assertTrue(Analytics.getMediaFile("a30", false).length() > 0);

        // with "download over mobile data" checked, a download starts on mobile data
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Key_Subscribe_Wifi_Only", false).commit();
        network(ConnectivityManager.TYPE_MOBILE);
        downloadFromRowMenu(list, 1);
        // With Wi-Fi-only off, a31 is downloaded while the device is still on mobile data.
        await(() -> AppConfig.getArticle(resolver, "a31").isCached());
    }
}
