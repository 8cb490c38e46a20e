package com.altatro.ting.util;

import android.app.Activity;
import android.content.Intent;

import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.ui.TingReaderActivity;

/**
 * Opens the app's screens.
 */
public class Navigator {
    // issue 7/8: the reader, which plays the article

    public static void openArticle(Activity activity, TingArticleModel article) {
        openArticle(activity, article.uuid, article.parent_uuid, null, article.isVideo());
    }

    /**
     * Opens the reader on an article and plays it, from the sentence time atTime ("mm:ss.xx")
     * when one is given. The channel comes with the article itself, so channelId is only the one
     * the caller knows it by.
     */
    public static void openArticle(Activity activity, String articleId, String channelId, String atTime, boolean isVideo) {
        Intent intent = new Intent(activity, TingReaderActivity.class)
                .putExtra("articleId", articleId)
                .putExtra("atTime", atTime)
                .putExtra("isVideo", isVideo);
        activity.startActivity(intent);
    }
}
