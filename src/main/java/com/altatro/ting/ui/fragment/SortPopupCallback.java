/*
 * Handles the sort popup: it updates the right button's text and shows the letter seek bar, with
 * LetterListener attached, only for the alphabetical entry (index 2 of the labels). Otherwise the
 * bar is made invisible and its listener is removed. Only a full pick reloads the list.
 */
package com.altatro.ting.ui.fragment;

import android.view.View;

import com.altatro.dict.ui.widget.PopupListener;

import java.util.ArrayList;

class SortPopupCallback implements PopupListener {
	private final CustomizedListFragment fragment;
	private final ArrayList labels;

	SortPopupCallback(CustomizedListFragment customizedListFragment,
			ArrayList arrayList) {
		this.fragment = customizedListFragment;
		this.labels = arrayList;
	}

	@Override
	public void onItemPicked(int position, int id, String label) {
		fragment.rightButton.setText(label);

		// Matches on id 2 here but on the label text in onItemPickedText, so both depend on the
		// label order built in onActivityCreated.
		if (id == 2) {
			fragment.letterSeekView.setVisibility(View.VISIBLE);
			fragment.letterSeekView.setOnLetterChangedListener(fragment.letterListener);
		} else {
			fragment.letterSeekView.setVisibility(View.INVISIBLE);
			fragment.letterSeekView.setOnLetterChangedListener(null);
		}

		fragment.refreshList();
	}

	@Override
	public void onItemPickedText(String text) {
		fragment.rightButton.setText(text);

		if (text.equals(this.labels.get(2))) {
			fragment.letterSeekView.setVisibility(View.VISIBLE);
			fragment.letterSeekView.setOnLetterChangedListener(fragment.letterListener);
		} else {
			fragment.letterSeekView.setVisibility(View.INVISIBLE);
			fragment.letterSeekView.setOnLetterChangedListener(null);
		}
	}

	@Override
	public void onManageClicked(int tag) {
	}
}
