/*
 * Ids from start intents go into an ordered set, which is drained on one background thread.
 * onStartCommand and the connectivity receiver both call startWork, which starts a worker under
 * the queue lock only when none is running. work takes ids in insertion order until the queue is
 * empty or Wi-Fi is required but absent, then clears worker under the same lock. Each download
 * writes the article's JSON file and upserts its provider row as pending. It then streams the
 * media and marks the row complete or paused, announcing start and finish by local broadcast.
 */
package com.altatro.ting.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.altatro.dict.DictConfig;
import com.altatro.dict.util.NetworkUtils;
import com.altatro.ting.EudicApplication;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.data.TingProvider;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingBaseModel;
import com.altatro.ting.util.Analytics;
import com.altatro.ting.util.UrlUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;

/**
 * Downloads articles for offline reading, one at a time: each article's content and media are
 * fetched from the content server into local storage. EudicApplication starts it with the app;
 * AppConfig queues articles on it. While downloads are for Wi-Fi only (the setting
 * Key_Subscribe_Wifi_Only) and the network is not Wi-Fi, the queue waits; a network change starts it.
 */
public class OfflineCacheService extends Service {
    public static final String EXTRA_ARTICLES = "articles";
    /** The percentage done of the article being downloaded, -1 when none is. */
    public static int downloadProgress = -1;

    /**
     * Insertion-ordered and duplicate-free, so an id queued twice before it is taken downloads
     * once; its monitor also guards worker.
     */
    private final LinkedHashSet<String> queue = new LinkedHashSet<String>();
    /**
     * Non-null only while a download thread runs; it is set in startWork and cleared in work, both
     * under the queue lock, so no second thread starts.
     */
    private Thread worker;

    /**
     * Every connectivity change retries startWork, which resumes a queue left waiting for Wi-Fi.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startWork();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without the extra, or a null intent, queues nothing and starts no work.
        String[] uuids = intent == null ? null : intent.getStringArrayExtra(EXTRA_ARTICLES);
        if (uuids != null) {
            synchronized (queue) {
                for (String uuid : uuids) queue.add(uuid);
            }
            startWork();
        }
        // START_NOT_STICKY: if the process is killed the service is not recreated, and queued ids
        // exist only in memory.
        return START_NOT_STICKY;
    }

    /** Whether downloads are for Wi-Fi only and the network is not Wi-Fi. */
    boolean waitsForWifi() {
        // The setting defaults to true, so nothing downloads off Wi-Fi until the user turns it
        // off.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Key_Subscribe_Wifi_Only", true)
                && !NetworkUtils.isWifiConnected(this);
    }

    /** Starts downloading the queue unless it is under way, empty or waiting for Wi-Fi. */
    void startWork() {
        synchronized (queue) {
            if (worker == null && !queue.isEmpty() && !waitsForWifi()) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, "offline-cache");
                worker.start();
            }
        }
    }

    void work() {
        while (true) {
            String uuid;
            synchronized (queue) {
                // Checked before each article, so losing Wi-Fi mid-queue stops after the current
                // download; clearing worker here lets a later startWork launch a fresh thread.
                if (queue.isEmpty() || waitsForWifi()) {
                    worker = null;
                    return;
                }
                // The oldest id is taken and removed before downloading, so a failed article is
                // only tried again if a new start queues it.
                uuid = queue.iterator().next();
                queue.remove(uuid);
            }
            download(uuid);
        }
    }

    /** Where a downloaded article's text is kept. */
    public static File getContentFile(String uuid) {
        File dir = new File(DictConfig.storagePath, "content");
        dir.mkdirs();
        return new File(dir, uuid + ".json");
    }

    void download(String uuid) {
        ContentResolver cr = getContentResolver();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        TingArticleModel article = null;
        try {
            // Content goes first and is written to its file, so ArticleContentRequest can read it
            // offline even if the media later fails.
            String content = fetchContent(UrlUtils.format("/ting/article?id=" + uuid), getContentFile(uuid));
            article = BackgroundTasks.getInstance().objectMapper.readValue(content, TingArticleModel.class);
            // Open count, last open time and play position are copied from the existing row so
            // writing the fresh model does not overwrite them.
            TingArticleModel kept = AppConfig.getArticle(cr, uuid);
            if (kept != null) {
                article.open_count = kept.open_count;
                article.last_open_time = kept.last_open_time;
                article.last_play_position = kept.last_play_position;
            }
            article.offline_cache = TingBaseModel.OFFLINE_CACHE_PENDING;
            ContentValues values = new ContentValues();
            article.writeContentValues(values);
            // Update by uuid, and insert when no row matched.
            if (cr.update(TingProvider.ARTICLES, values, "uuid=?", new String[]{uuid}) == 0)
                cr.insert(TingProvider.ARTICLES, values);
            // Reset before the media loop, which raises it as bytes arrive.
            downloadProgress = 0;
            broadcasts.sendBroadcast(new Intent("com.altatro.download_article_start").putExtra("downloadArticleId", uuid));
            fetchMedia(UrlUtils.getMediaUrl(uuid, false), Analytics.getMediaFile(uuid, true));
            // Reached only when both fetches succeed; the retry count goes back to 0.
            setState(cr, uuid, TingBaseModel.OFFLINE_CACHE_COMPLETE, 0);
        } catch (IOException e) {
            android.util.Log.w(EudicApplication.APP_TAG, "download of " + uuid + " failed", e);
            // A failed fetch, status or JSON parse lands here; retry is one more than the parsed
            // model's count, or 1 if content never parsed, e.g. a count of 2 gives 3.
            setState(cr, uuid, TingBaseModel.OFFLINE_CACHE_PAUSED, (article == null ? 0 : article.offline_cache_retry) + 1);
        }
        downloadProgress = -1;
        // Sent after success and failure alike, even when the start broadcast was never sent
        // because the content step failed.
        broadcasts.sendBroadcast(new Intent("com.altatro.article_download_finish").putExtra("downloadArticleId", uuid));
    }

    /**
     * Updates only the three cache columns of an existing row; if no row matches, nothing is
     * inserted.
     */
    private static void setState(ContentResolver cr, String uuid, int state, int retry) {
        ContentValues values = new ContentValues();
        values.put("offline_cache", state);
        values.put("offline_cache_retry", retry);
        values.put("offline_cache_time", System.currentTimeMillis());
        cr.update(TingProvider.ARTICLES, values, "uuid=?", new String[]{uuid});
    }

    private static Response get(String url) throws IOException {
        Response response = BackgroundTasks.getInstance().client.newCall(new Request.Builder().url(url).build()).execute();
        // A non-2xx status becomes an IOException, so callers take the same paused path as for a
        // network error.
        if (!response.isSuccessful()) throw new IOException(url + ": " + response.code());
        return response;
    }

    /** The article's text, also kept in file. */
    private static String fetchContent(String url, File file) throws IOException {
        // The whole body is read before the file is opened, so a failed request or read leaves any
        // earlier file untouched.
        String content = get(url).body().string();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return content;
    }

    /** Saves the media at url into file, keeping downloadProgress up to date. */
    private static void fetchMedia(String url, File file) throws IOException {
        Response response = get(url);
        // An unknown length (-1) leaves downloadProgress at the 0 set in download.
        long length = response.body().contentLength();
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // done*100 is computed as a long: 3,000,000 of 12,000,000 bytes gives 25.
                if (length > 0) downloadProgress = (int) (done * 100 / length);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /** Deletes every downloaded article's files; no article stays offline. */
    public static void clearCache(Context context) {
        // Each directory is found as the parent of a placeholder file; only its files are deleted,
        // and listFiles gives null for a missing directory.
        for (File dir : new File[]{Analytics.getMediaFile("x", false).getParentFile(), getContentFile("x").getParentFile()}) {
            File[] files = dir.listFiles();
            if (files != null) for (File file : files) file.delete();
        }
        ContentValues values = new ContentValues();
        values.put("offline_cache", TingBaseModel.OFFLINE_CACHE_UNAVAILABLE);
        // With no selection every row becomes unavailable; retry and time columns are left as they
        // are.
        context.getContentResolver().update(TingProvider.ARTICLES, values, null, null);
    }
}
