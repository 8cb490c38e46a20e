package com.altatro.ting.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.altatro.common.callback.ResultCallback;
import com.altatro.common.callback.ResultCallback2;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.data.ArticleUtils;
import com.altatro.ting.data.TingProvider;
import com.altatro.ting.io.model.AdResponseModel;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingNoteModel;
import com.altatro.ting.io.request.ArticleContentRequest;
import com.altatro.ting.io.request.ChannelPlaylistRequest;
import com.altatro.ting.util.Analytics;
import com.squareup.okhttp.Request;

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
    public static String getValue(String type) {
        if (ads != null)
            for (AdResponseModel ad : ads)
                if (type.equals(ad.type) && ad.position != null) return ad.position;
        return "-1";
    }

    // issue 7/8: the player's articles, channel lists, play state and listen log

    /** Words looked up while the current article played; the listen log carries them. */
    public static List<String> searchedWords = new ArrayList<String>();

    /** Listen logs not yet sent to the server, one JSON object a line (BackgroundTasks.syncListenLog). */
    static File listenLogFile() {
        return new File(JniApi.appcontext.getFilesDir(), "listen_log");
    }

    /** The article with its text; the result (on the main thread) is a TingArticleModel. */
    public static void loadArticle(final ContentResolver cr, String id, final ResultCallback callback) {
        BackgroundTasks.getInstance().execute(new ArticleContentRequest(JniApi.appcontext, id,
                new ResultCallback2<TingArticleModel>() {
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

    /** A channel's play list; the result is a Map: "channel" a TingChannelModel, "articleList" a List of TingArticleModel. */
    public static void loadChannel(ContentResolver cr, String parentUuid, final ResultCallback callback) {
        BackgroundTasks.getInstance().execute(new ChannelPlaylistRequest(JniApi.appcontext, parentUuid,
                new ResultCallback2<ChannelPlaylistRequest.Playlist>() {
                    @Override
                    public void onSuccess(ChannelPlaylistRequest.Playlist playlist) {
                        if (playlist == null || playlist.channel == null) {
                            deliver(callback, false, null);
                            return;
                        }
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("channel", playlist.channel);
                        result.put("articleList", new ArrayList<TingArticleModel>(Arrays.asList(playlist.articles)));
                        deliver(callback, true, result);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        deliver(callback, false, null);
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

    // issue 8: the user's notes on articles, kept on the device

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
}
