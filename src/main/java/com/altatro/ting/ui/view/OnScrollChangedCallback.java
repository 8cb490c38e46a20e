package com.altatro.ting.ui.view;

/** Told of each scroll of a WebViewWithScrollListener: position, change, and whether a touch moved it. */
public interface OnScrollChangedCallback {
    void onScrolled(int left, int top, int dx, int dy, boolean touching);
}
