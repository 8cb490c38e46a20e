/*
 * Holds the shared sizing and colouring setup for a horizontal, determinate progress bar whose
 * progress runs from 0 to 100. Subclasses inherit a Paint, the heights of the filled and unfilled
 * bar, their colours from app resources, and a text size, all converted from dp or sp to pixels
 * for the current display.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.altatro.ting.R;

/**
 * A determinate progress bar with the bar widths, colours and text size that subclasses draw
 * with.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    protected final Paint paint = new Paint();
    /**
     * Field initialisers run after the ProgressBar constructor, so getResources() is already
     * usable here.
     */
    protected int reachedBarHeight = dp2px(2);
    protected int unreachedBarHeight = dp2px(2);
    protected int reachedBarColor;
    protected int unreachedBarColor;
    protected int textSize = sp2px(10);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        reachedBarColor = getResources().getColor(R.color.app_color);
        unreachedBarColor = getResources().getColor(R.color.placeholder);
        setIndeterminate(false);
        setMax(100);
    }

    protected int dp2px(int dp) {
        // The cast truncates the value. At a density of 1.5, dp2px(2) gives 3 px, and 0.75 × 2 =
        // 1.5 becomes 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected int sp2px(int sp) {
        // Scales by the font scale as well as the density. At a scaled density of 1.5, sp2px(10)
        // gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
