package com.altatro.ting.io.request;

import android.content.Context;

import com.altatro.common.callback.RequestCallback;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.service.OfflineCacheService;

import java.io.File;
import java.io.IOException;

/**
 * One article with its text: sentences, their times and translations. A downloaded article's
 * content file is its saved answer, read offline or when the request fails.
 */
public class ArticleContentRequest extends BaseRequest<TingArticleModel> {
    private final String uuid;

    public ArticleContentRequest(Context context, String uuid, RequestCallback<TingArticleModel> callback) {
        super(context, CACHE_POLICY_NETWORK_ELSE_CACHE, callback);
        this.uuid = uuid;
    }

    @Override
    protected String path() {
        return "/ting/article?id=" + uuid;
    }

    @Override
    File cacheFile() {
        File downloaded = OfflineCacheService.getContentFile(uuid);
        return downloaded.exists() ? downloaded : super.cacheFile();
    }

    @Override
    protected TingArticleModel parse(String body) throws IOException {
        return BackgroundTasks.getInstance().objectMapper.readValue(body, TingArticleModel.class);
    }
}
