package com.altatro.dict;

/**
 * Hears a dictionary look-up: its start, then its result with the entry and its description.
 */
public interface DictQueryListener {
    void onStart();

    void onResult(boolean success, DBIndex item, String desc);
}
