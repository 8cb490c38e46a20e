package com.altatro.ting.io.request;

import android.content.Context;

import com.altatro.common.callback.ResultCallback2;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingArticleModel;

import java.io.IOException;

/**
 * One article with its text: sentences, their times and translations.
 */
public class ArticleContentRequest extends BaseRequest<TingArticleModel> {
    private final String uuid;

    public ArticleContentRequest(Context context, String uuid, ResultCallback2<TingArticleModel> callback) {
        super(context, CACHE_POLICY_NETWORK_ELSE_CACHE, callback);
        this.uuid = uuid;
    }

    @Override
    protected String path() {
        return "/ting/article?id=" + uuid;
    }

    @Override
    protected TingArticleModel parse(String body) throws IOException {
        return BackgroundTasks.getInstance().objectMapper.readValue(body, TingArticleModel.class);
    }
}
