package com.altatro.common.callback;

/**
 * The outcome of a server action as a status code and the server's message.
 */
public interface StatusCallback {
    void onResult(int code, String message);
}
