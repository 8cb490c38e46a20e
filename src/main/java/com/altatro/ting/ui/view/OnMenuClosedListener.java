package com.altatro.ting.ui.view;

/** Told when a SlidingMenu has closed. */
public interface OnMenuClosedListener {
    void onMenuClosed();
}
