/*
 * Opens the sort-order popup anchored to the tapped right button, passing the button's width.
 */
package com.altatro.ting.ui.fragment;

import android.view.View;

class SortButtonClickListener implements View.OnClickListener {
	private final CustomizedListFragment fragment;

	SortButtonClickListener(CustomizedListFragment customizedListFragment) {
		this.fragment = customizedListFragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.sortPopup.show(v, v.getWidth());
	}
}
