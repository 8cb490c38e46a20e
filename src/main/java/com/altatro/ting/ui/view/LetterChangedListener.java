/*
 * Receives the single capital letter newly touched on a SeekView.
 */
package com.altatro.ting.ui.view;

public interface LetterChangedListener {
    void onLetterChanged(String letter);
}
