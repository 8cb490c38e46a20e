package com.altatro.ting.ui;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that contains a ViewPager.
 * <p/>
 * In order to be able to place pages outside the ViewPager itself, this
 * ViewGroup manages touch events and redirects them to the ViewPager.
 * <p/>
 * There is also a helper method to toggle clipping of the children.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * Pixel gap added to the pager width when computing page steps in computeTurnDelta.
     */
    public static final int pageMargin = 15;

    public PagerContainer(Context context) {
        super(context);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * true turns child clipping off, so pages drawn outside the pager's bounds stay visible. false
     * turns clipping back on and redraws.
     */
    public void setClipEnabled(boolean clipEnabled) {
        if (clipEnabled) {
            setClipChildren(false);
        } else {
            setClipChildren(true);
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        try {
            // Any failure here, such as a missing child or a child of the wrong type, is rethrown
            // as IllegalStateException.
            viewPager = (ViewPager)getChildAt(0);
            viewPager.setOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException(
                    "The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private Point center = new Point();
    private Point touchDown = new Point();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        center.x = w / 2;
        center.y = h / 2;
    }

    boolean scrolling = false;
    boolean centered = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Unless centered, events reach the pager unchanged, in this container's coordinates.
        if (centered)
        {
            // We capture any touch event and pass it to the pager,
            // shifted so that the touch-down point lands on the pager's centre
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDown.x = (int)ev.getX();
                    touchDown.y = (int)ev.getY();
                    // Every event in the gesture is shifted by the delta fixed at touch-down, so
                    // the pager sees the gesture start at its centre. For example, a down at (100,
                    // 40) in a 600x200 container is shifted by (200, 60).
                    ev.offsetLocation(center.x - touchDown.x, center.y - touchDown.y);
                    break;
                case MotionEvent.ACTION_UP:
                    int turnDelta = computeTurnDelta(touchDown.x, ev.getX());
                    if (turnDelta != 0) {
                        // A tap that turns the page becomes a cancel, so the pager does not also
                        // act on the release.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        viewPager.setCurrentItem(turnDelta + viewPager.getCurrentItem());
                    }
                    ev.offsetLocation(center.x - touchDown.x, center.y - touchDown.y);
                    break;
                default:
                    ev.offsetLocation(center.x - touchDown.x, center.y - touchDown.y);
                    break;
            }
        }
        return viewPager.dispatchTouchEvent(ev);
    }

    /**
     * xPadding is the container width rounded down to a multiple of realPageWidth. Pager 300 and
     * container 720 give realPageWidth 315, xPadding 630 and leftMargin 45. The result is 1 only
     * when down x > 630 and up x > 45, and is never negative.
     */
    private int computeTurnDelta(float touchDown, float touchUp) {
        int realPageWidth = viewPager.getWidth() + pageMargin;
        int containerWidth = getWidth();
        int xPadding = containerWidth - (containerWidth % realPageWidth);
        int leftMargin = (containerWidth - xPadding) / 2;
        if (touchDown > xPadding && touchUp > leftMargin)
            return 1;
        else
            return 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Force the container to redraw on scrolling.
        if (centered && scrolling) invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // True while dragging or settling, which gates the redraws in onPageScrolled.
        scrolling = (state != ViewPager.SCROLL_STATE_IDLE);
    }
}
