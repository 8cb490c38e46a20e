package com.cyvelix.api;

/**
 * Result of the SDK user init: the server's body on success, the failure text otherwise.
 */
public interface CallBack {
    void onSuccess(String json);

    void onFailure(String json);
}
