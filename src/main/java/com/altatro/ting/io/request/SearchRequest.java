package com.altatro.ting.io.request;

import android.content.Context;
import android.net.Uri;

import com.altatro.common.callback.RequestCallback;

/**
 * The server's hot words, or one page of search results for a query, as JSON text.
 */
public class SearchRequest extends BaseRequest<String> {
    final String query;
    final int page;

    /** The hot words. */
    public SearchRequest(Context context, RequestCallback<String> callback) {
        this(context, 0, null, callback);
    }

    public SearchRequest(Context context, int page, String query, RequestCallback<String> callback) {
        super(context, CACHE_POLICY_NETWORK_ELSE_CACHE, callback);
        this.page = page;
        this.query = query;
    }

    @Override
    protected String path() {
        return query == null ? "/ting/hotwords" : "/ting/search?q=" + Uri.encode(query) + "&page=" + page;
    }

    @Override
    protected String parse(String body) {
        return body;
    }
}
