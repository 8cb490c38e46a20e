package com.altatro.ting.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The last value the user has seen under a key (an ad's address), to tell when a new one came.
 */
public class LastSeenStore {
    final SharedPreferences prefs;

    public LastSeenStore(Context context) {
        prefs = context.getSharedPreferences("last_seen", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** Whether the value differs from the one last seen under the key. */
    public boolean hasChanged(String key, String value) {
        return !TextUtils.equals(prefs.getString(key, null), value);
    }
}
