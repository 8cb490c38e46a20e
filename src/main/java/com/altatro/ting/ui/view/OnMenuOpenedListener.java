package com.altatro.ting.ui.view;

/** Told when a SlidingMenu has opened. */
public interface OnMenuOpenedListener {
    void onMenuOpened();
}
