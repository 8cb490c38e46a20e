package com.altatro.ting.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the watched view makes the reply box focusable in touch mode when it lacks focus;
 * returning false leaves the touch to normal handling.
 */
class CustomFeedBackDetailsActivity$5 implements View.OnTouchListener {
	final CustomFeedBackDetailsActivity	activity;

	CustomFeedBackDetailsActivity$5 (final CustomFeedBackDetailsActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch (final View v, final MotionEvent event) {
		if (!this.activity.replyEditText.hasFocus()) {
			this.activity.replyEditText.setFocusableInTouchMode(true);
		}
		return false;
	}
}
