package com.altatro.ting.util;

import android.view.View;

/**
 * Screen helpers shared by the app's activities and fragments.
 */
public class Navigator {
    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }
}
