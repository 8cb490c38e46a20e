package com.altatro.ting.data;

import com.altatro.ting.io.model.TingArticleModel;

import java.util.List;

/**
 * Article helpers: list positions and the sentence times of the article text.
 */
public class ArticleUtils {
    /** The position of the article with the same uuid in the list, or -1. */
    public static int indexOf(List<TingArticleModel> list, TingArticleModel article) {
        if (list == null || article == null) return -1;
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).uuid.equals(article.uuid)) return i;
        return -1;
    }

    /** A sentence time "mm:ss.xx" (or "hh:mm:ss.xx", "mm:ss") in ms. */
    public static int parseTime(String time) {
        String[] parts = time.trim().split(":");
        double seconds = 0;
        for (String part : parts) seconds = seconds * 60 + Double.parseDouble(part);
        return (int) Math.round(seconds * 1000);
    }
}
