/*
 * Stand-in for the video cache proxy's server class (com.a.a.h), which is not served. It caches
 * nothing: the player is handed the media address itself.
 */
package com.a.a;

import android.content.Context;

public class h {
    public h(Context context) {
    }

    /** The address the player should open for url. */
    public String a(String url) {
        return url;
    }
}
