/*
 * Handles the left popup: a pick updates the left button's text, and a full pick also reloads the
 * list.
 */
package com.altatro.ting.ui.fragment;

import android.content.Intent;

import com.altatro.dict.ui.widget.PopupListener;
import com.altatro.ting.ui.StudyCategoryListActivity;

class ListPopupCallback implements PopupListener {
	private final CustomizedListFragment fragment;

	ListPopupCallback(CustomizedListFragment customizedListFragment) {
		this.fragment = customizedListFragment;
	}

	@Override
	public void onItemPicked(int position, int id, String label) {
		this.fragment.leftButton.setText(label);
		this.fragment.refreshList();
	}

	@Override
	public void onItemPickedText(String text) {
		this.fragment.leftButton.setText(text);
	}

	/**
	 * Opens the category management screen with the extra "isMng" set to "mng".
	 */
	@Override
	public void onManageClicked(int tag) {
		this.fragment.startActivity(new Intent(this.fragment.getActivity(),
				StudyCategoryListActivity.class).putExtra("isMng", "mng"));
	}
}
