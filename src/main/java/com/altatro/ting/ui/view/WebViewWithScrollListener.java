/*
 * WebView that reports scroll changes to a callback and tracks whether a scroll is in progress.
 * Every scroll sets scrolling and restarts a 300 ms timer that clears it, so isScrolling stays
 * true until scrolling has paused that long. Any touch event raises touching, which is passed to
 * the callback with the next scroll and then cleared.
 */
package com.altatro.ting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewWithScrollListener extends WebView {
	private OnScrollChangedCallback scrollCallback;
	boolean scrolling;
	private Runnable scrollResetTask = new Runnable() {

		@Override
		public void run() {
			scrolling = false;
		}
	};

	public WebViewWithScrollListener(Context context) {
		super(context);
	}

	public WebViewWithScrollListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewWithScrollListener(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollCallback != null) {
			// Deltas are new minus old, so scrolling down by 40 pixels gives a dy of 40; touching
			// is only cleared when a callback is set.
			scrollCallback.onScrolled(l, t, l - oldl, t - oldt, touching);
			touching = false;
		}
		scrolling = true;
		removeCallbacks(scrollResetTask);
		postDelayed(scrollResetTask, 300);
	}

	public OnScrollChangedCallback getOnScrollChangedCallback() {
		return scrollCallback;
	}

	public void setOnScrollChangedCallback(
			final OnScrollChangedCallback onScrollChangedCallback) {
		this.scrollCallback = onScrollChangedCallback;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	boolean touching = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touching = true;
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

		}
		return super.onTouchEvent(event);
	}
}
