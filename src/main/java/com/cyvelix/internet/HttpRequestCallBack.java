package com.cyvelix.internet;

/**
 * Outcome of a help-desk request, called on the request thread: the body of any answer the server
 * gave, or the reason none came.
 */
public interface HttpRequestCallBack {
    void onSuccess(String result);

    void onFailure(String result);
}
