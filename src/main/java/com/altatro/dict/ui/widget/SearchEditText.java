/*
 * An EditText that tells a TextChangedListener about edits: after each change the listener gets
 * the whole text, and when the text is left empty it then also hears onSearchCleared.
 */
package com.altatro.dict.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A search box that reports each change of its text, and its clearing.
 */
public class SearchEditText extends EditText {
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds another watcher rather than replacing one, so calling it twice reports every
     * change twice.
     */
    public void setTextChangedListener(final TextChangedListener listener) {
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                listener.onSearchTextChanged(s.toString());
                // Clearing the box is reported twice in order: first as an empty text, then as the
                // clear.
                if (s.length() == 0) listener.onSearchCleared();
            }
        });
    }
}
