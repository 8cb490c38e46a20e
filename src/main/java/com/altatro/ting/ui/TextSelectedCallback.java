package com.altatro.ting.ui;

/**
 * Told of the words selected in a SelectedTextView: while the selection is being made (started)
 * and once the finger is lifted.
 */
public interface TextSelectedCallback {
    void onTextSelected(String text, boolean started);
}
