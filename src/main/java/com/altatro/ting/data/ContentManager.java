/*
 * Reads the user's subscribed channels and opened articles from TingProvider through one shared
 * ContentResolver, turning each cursor row into a model. init must set the resolver before either
 * query runs.
 */
package com.altatro.ting.data;

import android.content.ContentResolver;
import android.database.Cursor;

import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingChannelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own content in the local store: subscribed channels and opened articles.
 */
public class ContentManager {
    static ContentResolver resolver;

    public static void init(ContentResolver contentResolver) {
        resolver = contentResolver;
    }

    public static List<TingChannelModel> getSubscribedChannels() {
        List<TingChannelModel> channels = new ArrayList<TingChannelModel>();
        // subscribed is stored as an integer, so the selection matches rows holding 1; the newest
        // update_time comes first.
        Cursor cursor = resolver.query(TingProvider.CHANNELS, null, "subscribed=?", new String[]{"1"}, "update_time DESC");
        try {
            while (cursor.moveToNext()) channels.add(new TingChannelModel(cursor));
        } finally {
            cursor.close();
        }
        return channels;
    }

    /** Articles opened before, the latest first. */
    public static List<TingArticleModel> getOpenedArticles() {
        List<TingArticleModel> articles = new ArrayList<TingArticleModel>();
        // last_open_time defaults to 0 in the article table, so only articles opened at least once
        // match; PROJECTION limits the columns the model reads.
        Cursor cursor = resolver.query(TingProvider.ARTICLES, TingArticleModel.PROJECTION, "last_open_time>?", new String[]{"0"}, "last_open_time DESC");
        try {
            while (cursor.moveToNext()) articles.add(new TingArticleModel(cursor));
        } finally {
            cursor.close();
        }
        return articles;
    }
}
