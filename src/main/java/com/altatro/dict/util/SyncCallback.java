package com.altatro.dict.util;

/**
 * Hears the end of a word-library sync: 0 for success, else the string resource of the message.
 */
public interface SyncCallback {
    void onResult(Integer status);
}
