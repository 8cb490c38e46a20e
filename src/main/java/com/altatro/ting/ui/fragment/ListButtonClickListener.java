/*
 * Opens the list-choice popup anchored to the tapped left button, passing the button's width.
 */
package com.altatro.ting.ui.fragment;

import android.view.View;

class ListButtonClickListener implements View.OnClickListener {
	private final CustomizedListFragment fragment;

	ListButtonClickListener(CustomizedListFragment customizedListFragment) {
		this.fragment = customizedListFragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.listPopup.show(v, v.getWidth());
	}
}
