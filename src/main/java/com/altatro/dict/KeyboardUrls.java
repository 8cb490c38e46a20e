package com.altatro.dict;

public class KeyboardUrls {
    /** Local broadcast sent when a dictionary preference changes. */
    public static final String ACTION_PREFERENCE_CHANGED = "com.altatro.dict.preference_changed";

    // The companion keyboards' market pages
    public static final String SPANISH_URL = "market://details?id=com.altatro.keyboard.es";
    public static final String FRENCH_URL = "market://details?id=com.altatro.keyboard";
    public static final String GERMAN_URL = "market://details?id=com.altatro.keyboard.de";
}
