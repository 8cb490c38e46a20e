package com.altatro.common.callback;

/**
 * The outcome of a background task: whether it succeeded and its message or value.
 */
public interface ResultCallback<T> {
    void onResult(boolean success, T result);
}
