package com.altatro.ting.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class TagFragment$1 implements SwipeRefreshLayout.OnRefreshListener {
	final TagFragment fragment;

	TagFragment$1(TagFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.refreshData();
	}
}
