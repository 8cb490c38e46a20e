/*
 * Called by EndlessListView while its last row is visible.
 */
package com.altatro.ting.ui.view;

public interface LoadMoreListener {
    void onLoadMore();
}
