package com.altatro.common.callback;

/**
 * The outcome of a check-in request: whether it succeeded and the server's check-in answer.
 */
public interface CheckInCallback<T> {
    void onResult(boolean success, T result);
}
