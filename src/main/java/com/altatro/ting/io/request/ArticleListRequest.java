package com.altatro.ting.io.request;

import android.content.Context;

import com.altatro.common.callback.RequestCallback;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingArticleModel;

import java.io.IOException;

/**
 * One page of a channel's articles, newest first. The channel may also be a tag or a category,
 * whose channels' articles are listed together.
 */
public class ArticleListRequest extends BaseRequest<TingArticleModel[]> {
    final String channelId;
    final int page;
    final int size;

    public ArticleListRequest(Context context, int cachePolicy, String channelId, int page, int size,
                              RequestCallback<TingArticleModel[]> callback) {
        super(context, cachePolicy, callback);
        this.channelId = channelId;
        this.page = page;
        this.size = size;
    }

    @Override
    protected String path() {
        return "/ting/articles?channel=" + channelId + "&page=" + page + "&size=" + size;
    }

    @Override
    protected TingArticleModel[] parse(String body) throws IOException {
        return BackgroundTasks.getInstance().objectMapper.readValue(body, TingArticleModel[].class);
    }
}
