package com.altatro.common.callback;

import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * The outcome of a server request: the answer (null when the server gave none), or the network
 * failure.
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailure(Request request, IOException e);
}
