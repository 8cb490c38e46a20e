package com.altatro.ting.ui.fragment;

/**
 * The option picked in UserChangeHeadIconDialogFragment (its OPTION_ codes).
 */
public interface HeadIconOptionListener {
    void onOptionSelected(int option);
}
