package com.altatro.ting.io.request;

import android.content.Context;

import com.altatro.common.callback.RequestCallback;

/**
 * The tags tab: categories and tag groups, as the server's JSON text.
 */
public class TagInfoRequest extends BaseRequest<String> {
    public TagInfoRequest(Context context, int cachePolicy, RequestCallback<String> callback) {
        super(context, cachePolicy, callback);
    }

    @Override
    protected String path() {
        return "/ting/tags";
    }

    @Override
    protected String parse(String body) {
        return body;
    }
}
