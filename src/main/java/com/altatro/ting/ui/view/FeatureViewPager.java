package com.altatro.ting.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home banner pager. While a finger drags it, it is swipe-locked and tells its listener, so
 * the page around it does not take the drag.
 */
public class FeatureViewPager extends ViewPager {
    public SwipeLockListener swipeLockListener;

    public FeatureViewPager(Context context) {
        super(context);
    }

    public FeatureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        lock(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        lock(ev);
        return super.onTouchEvent(ev);
    }

    private void lock(MotionEvent ev) {
        if (swipeLockListener == null) return;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) swipeLockListener.onSwipeLockChanged(true);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) swipeLockListener.onSwipeLockChanged(false);
    }
}
