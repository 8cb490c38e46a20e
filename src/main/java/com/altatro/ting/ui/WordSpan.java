package com.altatro.ting.ui;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * One word of a SelectedTextView; a selected word is drawn on the selection colour.
 */
public class WordSpan extends CharacterStyle implements UpdateAppearance {
    private final SelectedTextView view;
    boolean selected;

    public WordSpan(SelectedTextView view) {
        this.view = view;
    }

    void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            view.invalidate();
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        if (selected) paint.bgColor = view.getHighlightColor();
    }
}
