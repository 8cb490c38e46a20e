package com.altatro.ting.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.altatro.common.callback.CheckInCallback;
import com.altatro.common.callback.RequestCallback;
import com.altatro.common.callback.ResultCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.R;
import com.altatro.ting.data.ArticleUtils;
import com.altatro.ting.data.TingProvider;
import com.altatro.ting.io.model.AdResponseModel;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingBaseModel;
import com.altatro.ting.io.model.TingChannelModel;
import com.altatro.ting.io.model.TingNoteModel;
import com.altatro.ting.io.request.ArticleContentRequest;
import com.altatro.ting.io.request.ArticleListRequest;
import com.altatro.ting.io.request.BaseRequest;
import com.altatro.ting.io.request.ChannelPlaylistRequest;
import com.altatro.ting.service.OfflineCacheService;
import com.altatro.ting.util.Analytics;
import com.altatro.ting.util.UrlUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's content data: the server's ad slots and the local content store (TingProvider).
 */
public class AppConfig {
    /** The ad slots of the last home page. */
    public static List<AdResponseModel> ads;

    /** The position of the ad slot of the given type ("home", "tag"), or "-1" when there is none. */
    public static String getAdPosition(String type) {
        if (ads != null)
            for (AdResponseModel ad : ads)
                if (type.equals(ad.type) && ad.position != null) return ad.position;
        return "-1";
    }

    /** Updates the row with this uuid, or inserts it. */
    static void save(ContentResolver cr, Uri table, String uuid, ContentValues values) {
        if (cr.update(table, values, "uuid=?", new String[]{uuid}) == 0) cr.insert(table, values);
    }

    static TingChannelModel getChannel(ContentResolver cr, String uuid) {
        Cursor cursor = cr.query(TingProvider.CHANNELS, null, "uuid=?", new String[]{uuid}, null);
        try {
            return cursor.moveToFirst() ? new TingChannelModel(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    static void saveChannel(ContentResolver cr, TingChannelModel channel) {
        ContentValues values = new ContentValues();
        channel.writeContentValues(values);
        save(cr, TingProvider.CHANNELS, channel.uuid, values);
    }

    /**
     * A channel (or a tag or category, listed like one) from the server, with whether the user
     * subscribed to it, kept locally; the kept copy when the server gives none.
     */
    public static void loadChannel(final ContentResolver cr, final String uuid, final CheckInCallback<TingChannelModel> callback) {
        BackgroundTasks.getInstance().execute(new BaseRequest<TingChannelModel>(JniApi.appcontext,
                BaseRequest.CACHE_POLICY_NETWORK_ELSE_CACHE, new RequestCallback<TingChannelModel>() {
            @Override
            public void onSuccess(TingChannelModel channel) {
                if (channel != null) saveChannel(cr, channel);
                else channel = getChannel(cr, uuid);
                callback.onResult(channel != null, channel);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                TingChannelModel channel = getChannel(cr, uuid);
                callback.onResult(channel != null, channel);
            }
        }) {
            @Override
            protected String path() {
                return "/ting/channel?id=" + uuid + "&user=" + JniApi.getAppSetting("tool_auth_UserId");
            }

            @Override
            protected TingChannelModel parse(String body) throws IOException {
                return BackgroundTasks.getInstance().objectMapper.readValue(body, TingChannelModel.class);
            }
        });
    }

    /** Subscribes the signed-in user to the channel, or unsubscribes, on the server. */
    public static void toggleSubscription(final ContentResolver cr, final TingChannelModel channel, final ResultCallback<String> callback) {
        final Request request = new Request.Builder()
                .url(UrlUtils.format("/ting/subscribe?id=" + channel.uuid + "&user=" + JniApi.getAppSetting("tool_auth_UserId")))
                .post(RequestBody.create(null, new byte[0])).build();
        BackgroundTasks.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = BackgroundTasks.getInstance().client.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        callback.onResult(false, response.message());
                        return;
                    }
                    channel.subscribed = BackgroundTasks.getInstance().objectMapper
                            .readTree(response.body().string()).path("subscribed").asBoolean();
                    saveChannel(cr, channel);
                    callback.onResult(true, null);
                } catch (IOException e) {
                    callback.onResult(false, e.getMessage());
                }
            }
        });
    }

    /** The kept copy of an article, or null. */
    public static TingArticleModel getArticle(ContentResolver cr, String uuid) {
        Cursor cursor = cr.query(TingProvider.ARTICLES, TingArticleModel.PROJECTION, "uuid=?", new String[]{uuid}, null);
        try {
            return cursor.moveToFirst() ? new TingArticleModel(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** The channel's downloaded articles, newest first. */
    public static List<TingArticleModel> getOfflineArticles(ContentResolver cr, TingChannelModel channel) {
        List<TingArticleModel> articles = new ArrayList<TingArticleModel>();
        Cursor cursor = cr.query(TingProvider.ARTICLES, TingArticleModel.PROJECTION, "parent_uuid=? AND offline_cache=?",
                new String[]{channel.uuid, String.valueOf(TingBaseModel.OFFLINE_CACHE_COMPLETE)}, "create_time DESC");
        try {
            while (cursor.moveToNext()) articles.add(new TingArticleModel(cursor));
        } finally {
            cursor.close();
        }
        return articles;
    }

    /** Queues the article, kept as pending so that its row shows it waiting until its download starts. */
    public static void downloadArticle(ContentResolver cr, TingArticleModel article, Context context) {
        article.offline_cache = TingBaseModel.OFFLINE_CACHE_PENDING;
        ContentValues values = new ContentValues();
        values.put("offline_cache", article.offline_cache);
        if (cr.update(TingProvider.ARTICLES, values, "uuid=?", new String[]{article.uuid}) == 0) {
            article.writeContentValues(values);
            cr.insert(TingProvider.ARTICLES, values);
        }
        downloadArticles(cr, new String[]{article.uuid}, context);
    }

    /** Queues the articles on the download service, which marks each as pending. */
    public static void downloadArticles(ContentResolver cr, String[] uuids, Context context) {
        context.startService(new Intent(context, OfflineCacheService.class).putExtra(OfflineCacheService.EXTRA_ARTICLES, uuids));
    }

    /** Removes the article's downloaded media; the article is no longer offline. */
    public static void deleteArticleCache(ContentResolver cr, TingArticleModel article) {
        Analytics.getMediaFile(article.uuid, false).delete();
        article.offline_cache = TingBaseModel.OFFLINE_CACHE_UNAVAILABLE;
        ContentValues values = new ContentValues();
        values.put("offline_cache", article.offline_cache);
        cr.update(TingProvider.ARTICLES, values, "uuid=?", new String[]{article.uuid});
    }

    /** Queues every article of the channel that is not downloaded yet. */
    public static void downloadChannel(final ContentResolver cr, final TingChannelModel channel, final ResultCallback<String> callback, final Context context) {
        BackgroundTasks.getInstance().execute(new ArticleListRequest(context, BaseRequest.CACHE_POLICY_NETWORK_ONLY,
                channel.uuid, 0, Math.max(channel.child_count, 1), new RequestCallback<TingArticleModel[]>() {
            @Override
            public void onSuccess(TingArticleModel[] articles) {
                if (articles == null) {
                    callback.onResult(false, context.getString(R.string.toast_common_network_operation_error));
                    return;
                }
                List<String> uuids = new ArrayList<String>();
                for (TingArticleModel article : articles) {
                    TingArticleModel kept = getArticle(cr, article.uuid);
                    if (article.isCacheable() && (kept == null || kept.offline_cache == TingBaseModel.OFFLINE_CACHE_UNAVAILABLE))
                        uuids.add(article.uuid);
                }
                downloadArticles(cr, uuids.toArray(new String[uuids.size()]), context);
                callback.onResult(true, context.getString(R.string.toast_download_queued, uuids.size()));
            }

            @Override
            public void onFailure(Request request, IOException e) {
                callback.onResult(false, context.getString(R.string.toast_common_network_operation_error));
            }
        }));
    }

    // The player's articles, channel lists, play state and listen log

    /** Words looked up while the current article played; the listen log carries them. */
    public static List<String> searchedWords = new ArrayList<String>();

    /** Listen logs not yet sent to the server, one JSON object a line (BackgroundTasks.syncListenLog). */
    static File listenLogFile() {
        return new File(JniApi.appcontext.getFilesDir(), "listen_log");
    }

    /** The article with its text; the result (on the main thread) is a TingArticleModel. */
    public static void loadArticle(final ContentResolver cr, String id, final ResultCallback callback) {
        BackgroundTasks.getInstance().execute(new ArticleContentRequest(JniApi.appcontext, id,
                new RequestCallback<TingArticleModel>() {
                    @Override
                    public void onSuccess(TingArticleModel article) {
                        if (article != null) {
                            article.timestamps_millisecond = new ArrayList<Integer>();
                            if (article.timestamps != null)
                                for (String time : article.timestamps)
                                    article.timestamps_millisecond.add(ArticleUtils.parseTime(time));
                            readLocalState(cr, article);
                        }
                        deliver(callback, article != null, article);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        deliver(callback, false, null);
                    }
                }));
    }

    /** A listed article's text: loaded when it has none yet, or always when reload is set. */
    public static void loadArticleContent(ContentResolver cr, TingArticleModel article, boolean reload, ResultCallback callback) {
        if (!reload && article.sentences != null && article.timestamps_millisecond != null) {
            deliver(callback, true, article);
        } else {
            loadArticle(cr, article.uuid, callback);
        }
    }

    /**
     * A channel's play list; the result is a Map: "channel" a TingChannelModel, "articleList" a List of TingArticleModel.
     * Offline, or when the server gives none, it is the stored channel with its downloaded articles.
     */
    public static void loadChannel(final ContentResolver cr, final String parentUuid, final ResultCallback callback) {
        BackgroundTasks.getInstance().execute(new ChannelPlaylistRequest(JniApi.appcontext, parentUuid,
                new RequestCallback<ChannelPlaylistRequest.Playlist>() {
                    @Override
                    public void onSuccess(ChannelPlaylistRequest.Playlist playlist) {
                        if (playlist == null || playlist.channel == null) {
                            onFailure(null, null);
                            return;
                        }
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("channel", playlist.channel);
                        result.put("articleList", new ArrayList<TingArticleModel>(Arrays.asList(playlist.articles)));
                        deliver(callback, true, result);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        TingChannelModel channel = getChannel(cr, parentUuid);
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("channel", channel);
                        result.put("articleList", channel == null ? null : getOfflineArticles(cr, channel));
                        deliver(callback, channel != null, result);
                    }
                }));
    }

    @SuppressWarnings("unchecked")
    static void deliver(final ResultCallback callback, final boolean success, final Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(success, result);
            }
        });
    }

    /** The stored open time, open count, play position and offline state of the article. */
    static void readLocalState(ContentResolver cr, TingArticleModel article) {
        Cursor cursor = cr.query(TingProvider.ARTICLES, new String[]{"last_open_time", "open_count",
                "last_play_position", "offline_cache"}, "uuid = ?", new String[]{article.uuid}, null);
        if (cursor == null) return;
        try {
            if (cursor.moveToFirst()) {
                article.last_open_time = cursor.getLong(0);
                article.open_count = cursor.getInt(1);
                article.last_play_position = cursor.getInt(2);
                article.offline_cache = cursor.getInt(3);
            }
        } finally {
            cursor.close();
        }
        String note = notes().getString(article.uuid, null);
        if (note != null) {
            article.note = new TingNoteModel();
            article.note.note = note;
        }
    }

    // The user's notes on articles, kept on the device

    static SharedPreferences notes() {
        return JniApi.appcontext.getSharedPreferences("article_notes", Context.MODE_PRIVATE);
    }

    /** Keeps the article's note (an empty note removes it). */
    public static void saveNote(TingArticleModel article) {
        if (article.note == null || article.note.note == null || article.note.note.isEmpty())
            notes().edit().remove(article.uuid).apply();
        else
            notes().edit().putString(article.uuid, article.note.note).apply();
    }

    /** Notes the article as opened now, storing it when the store does not hold it yet. */
    public static void markArticleOpened(ContentResolver cr, TingArticleModel article) {
        article.last_open_time = System.currentTimeMillis();
        article.open_count++;
        ContentValues values = new ContentValues();
        values.put("last_open_time", article.last_open_time);
        values.put("open_count", article.open_count);
        if (cr.update(TingProvider.ARTICLES, values, "uuid = ?", new String[]{article.uuid}) == 0) {
            values.clear();
            article.writeContentValues(values);
            cr.insert(TingProvider.ARTICLES, values);
        }
    }

    public static void savePlayPosition(ContentResolver cr, TingArticleModel article) {
        ContentValues values = new ContentValues();
        values.put("last_play_position", article.last_play_position);
        cr.update(TingProvider.ARTICLES, values, "uuid = ?", new String[]{article.uuid});
    }

    /** Whether the article plays without the network: downloaded, or its media file is here. */
    public static boolean isArticleCached(TingArticleModel article) {
        return article.isCached() || Analytics.getMediaFile(article.uuid, false).length() > 1024;
    }

    /** Keeps a listen log until BackgroundTasks.syncListenLog sends it; an empty one is no log. */
    public static void addListenLog(ContentResolver cr, String json) {
        if (json.isEmpty()) return;
        synchronized (AppConfig.class) {
            try {
                FileWriter out = new FileWriter(listenLogFile(), true);
                try {
                    out.write(json.replace('\n', ' ') + "\n");
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // The Me tab's ads and the user's content on signing out

    static List<AdResponseModel> toolAds;

    /** The Me tab's ads from the server; null until they are loaded (the first call starts loading them). */
    public static List<AdResponseModel> getAds() {
        if (toolAds == null) {
            BackgroundTasks.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = BackgroundTasks.getInstance().client.newCall(
                                new Request.Builder().url(UrlUtils.format("/ting/ads")).build()).execute();
                        if (response.isSuccessful())
                            toolAds = new ArrayList<AdResponseModel>(Arrays.asList(BackgroundTasks.getInstance().objectMapper
                                    .readValue(response.body().string(), AdResponseModel[].class)));
                        else response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return toolAds;
    }

    /** Removes the kept channels and articles (subscriptions, open and play state). */
    public static void clearUserContent(ContentResolver cr) {
        cr.delete(TingProvider.ARTICLES, null, null);
        cr.delete(TingProvider.CHANNELS, null, null);
    }

    /** Removes the user's notes and the listen logs not yet sent. */
    public static void resetUserContent(ContentResolver cr) {
        notes().edit().clear().commit();
        synchronized (AppConfig.class) {
            listenLogFile().delete();
        }
        searchedWords.clear();
    }
}
