/*
 * Scrolls the list to the first child of group 0 whose title starts with the letter picked on the
 * seek bar.
 */
package com.altatro.ting.ui.fragment;

import com.altatro.ting.ui.view.LetterChangedListener;

class LetterListener implements LetterChangedListener {
	private final CustomizedListFragment fragment;

	LetterListener(CustomizedListFragment customizedListFragment) {
		this.fragment = customizedListFragment;
	}

	@Override
	public void onLetterChanged(String letter) {
		if (!this.fragment.lastLetter.equals(letter)) {
			int position = this.fragment.findLetterPosition(letter);
			// lastLetter changes only on a hit, so a letter with no match can be tried again.
			if (position != -1) {
				this.fragment.groupListView.setSelection(position);
				this.fragment.lastLetter = letter;
			}
		}
	}
}
