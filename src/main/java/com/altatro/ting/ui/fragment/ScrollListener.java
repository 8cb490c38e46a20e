/*
 * Keeps the alphabetical seek bar in step with scrolling and hides the keyboard whenever the
 * scroll state changes.
 */
package com.altatro.ting.ui.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.altatro.dict.CustomizeListItem;
import com.altatro.ting.util.Navigator;

class ScrollListener implements AbsListView.OnScrollListener {
	private final CustomizedListFragment fragment;

	ScrollListener(CustomizedListFragment customizedListFragment) {
		this.fragment = customizedListFragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Runs only while the seek bar is shown and group 0 has a child at firstVisibleItem, which
		// is used directly as a child index in group 0.
		if (this.fragment.letterSeekView.getVisibility() == View.VISIBLE
				&& firstVisibleItem < this.fragment.wordAdapter.getChildrenCount(0)) {
			CustomizeListItem firstItem = (CustomizeListItem) this.fragment.wordAdapter
					.getChild(0, firstVisibleItem);
			if (firstItem != null && firstItem.idx != null && firstItem.idx.getTitle() != null) {
				String firstChar = firstItem.idx.getTitle().substring(0, 1).toUpperCase();
				// Updating lastLetter here means LetterListener ignores the letter the bar now
				// shows, so the sync does not cause a jump back.
				if (!firstChar.equals(this.fragment.lastLetter)) {
					this.fragment.lastLetter = firstChar;
					this.fragment.letterSeekView.setSelectedLetter(this.fragment.lastLetter);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Called on every scroll state change, including the return to idle.
		Navigator.hideKeyboard(this.fragment.getActivity(), this.fragment.groupListView);
	}
}
