/*
 * Empties the search field when the clear button is tapped; the fragment's text-changed callback
 * then hides the button and reloads the list.
 */
package com.altatro.ting.ui.fragment;

import android.view.View;

import com.altatro.dict.ui.widget.SearchEditText;

class ClearInputListener implements View.OnClickListener {
	private final CustomizedListFragment fragment;
	private final SearchEditText searchText;

	ClearInputListener(CustomizedListFragment customizedListFragment,
			SearchEditText searchText) {
		this.fragment = customizedListFragment;
		this.searchText = searchText;
	}

	@Override
	public void onClick(View v) {
		this.searchText.setText(null);
	}
}
