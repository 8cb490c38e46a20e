/*
 * Splits its height into 26 equal cells, draws each letter in its own cell, and maps a touch's y
 * position to a cell; a change of letter redraws the bar and tells the listener.
 */
package com.altatro.ting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of the letters A to Z. Touching or sliding over it reports the letter under the
 * finger; the selected letter is drawn highlighted.
 */
public class SeekView extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterChangedListener listener;
    private String selectedLetter = "";

    public SeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChangedListener(LetterChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectedLetter(String letter) {
        selectedLetter = letter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length();
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length(); i++) {
            String letter = LETTERS.substring(i, i + 1);
            paint.setColor(letter.equals(selectedLetter) ? 0xFF1E88E5 : 0xFF555555);
            canvas.drawText(letter, getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // For example, a height of 520 and y = 130 give 6.5, truncated to 6, which is G; the
            // clamp keeps touches above or below the bar on A or Z.
            int index = (int) (event.getY() / getHeight() * LETTERS.length());
            index = Math.max(0, Math.min(LETTERS.length() - 1, index));
            String letter = LETTERS.substring(index, index + 1);
            // Reported only on a change, so sliding within one cell calls the listener once.
            if (!letter.equals(selectedLetter)) {
                setSelectedLetter(letter);
                if (listener != null) listener.onLetterChanged(letter);
            }
        }
        // Consumes every event, including the down, so move events keep arriving.
        return true;
    }
}
