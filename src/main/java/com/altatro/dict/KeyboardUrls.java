package com.altatro.dict;

public class KeyboardUrls {
    /** Local broadcast sent when a dictionary preference changes. */
    public static final String ACTION_PREFERENCE_CHANGED = "com.altatro.dict.preference_changed";
}
