package com.altatro.common.callback;

/**
 * The outcome of a task that loads one value, with whether it succeeded.
 */
public interface CheckInCallback<T> {
    void onResult(boolean success, T result);
}
