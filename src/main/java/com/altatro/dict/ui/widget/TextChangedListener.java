/*
 * Hears a SearchEditText: each new text, and the box becoming empty.
 */
package com.altatro.dict.ui.widget;

public interface TextChangedListener {
    void onSearchTextChanged(String text);

    void onSearchCleared();
}
