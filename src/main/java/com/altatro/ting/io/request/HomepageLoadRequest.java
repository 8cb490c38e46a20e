package com.altatro.ting.io.request;

import android.content.Context;

import com.altatro.common.callback.RequestCallback;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingHomepageModel;

import java.io.IOException;

/**
 * The home page. It tells the server when the saved copy was loaded, so the answer can say
 * whether anything is newer.
 */
public class HomepageLoadRequest extends BaseRequest<TingHomepageModel> {
    public HomepageLoadRequest(Context context, int cachePolicy, RequestCallback<TingHomepageModel> callback) {
        super(context, cachePolicy, callback);
    }

    @Override
    String cacheKey() {
        return "/ting/homepage";
    }

    @Override
    protected String path() {
        return "/ting/homepage?since=" + cacheFile().lastModified();
    }

    @Override
    protected TingHomepageModel parse(String body) throws IOException {
        return BackgroundTasks.getInstance().objectMapper.readValue(body, TingHomepageModel.class);
    }
}
