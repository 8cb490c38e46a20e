package com.altatro.ting.ui.fragment;

import android.view.View;

/**
 * Opens the list and category popup anchored to the tapped button, at that button's width.
 */
class OrderButtonClickListener implements View.OnClickListener {
	private final CustomizedListFragment fragment;

	OrderButtonClickListener(CustomizedListFragment customizedListFragment) {
		this.fragment = customizedListFragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.orderPopup.show(v, v.getWidth());
	}
}
