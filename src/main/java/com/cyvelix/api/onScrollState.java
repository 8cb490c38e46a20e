/*
 * Receives a list's scroll-state changes, passed on as AbsListView reports them.
 */
package com.cyvelix.api;

import android.widget.AbsListView;

public interface onScrollState {
    void onScrollStateChanged(AbsListView view, int scrollState);
}
