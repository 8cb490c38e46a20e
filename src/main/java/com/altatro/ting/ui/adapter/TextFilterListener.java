/*
 * Callback that passes on a text to filter a list by.
 */
package com.altatro.ting.ui.adapter;

public interface TextFilterListener {
    void filterText(String text);
}
