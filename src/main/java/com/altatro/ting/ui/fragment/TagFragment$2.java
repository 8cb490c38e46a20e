package com.altatro.ting.ui.fragment;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Group rows act as fixed titles, so a tap on one never changes its expansion.
 */
class TagFragment$2 implements ExpandableListView.OnGroupClickListener {
	final TagFragment fragment;

	TagFragment$2(TagFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// consume the click so groups cannot be collapsed
		return true;
	}
}
