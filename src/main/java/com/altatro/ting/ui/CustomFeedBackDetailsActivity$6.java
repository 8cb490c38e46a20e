package com.altatro.ting.ui;

import android.widget.AbsListView;

import com.cyvelix.utils.ImageLoaderManager;
import com.cyvelix.utils.Utils;

class CustomFeedBackDetailsActivity$6 implements AbsListView.OnScrollListener {
	final CustomFeedBackDetailsActivity	activity;

	CustomFeedBackDetailsActivity$6 (final CustomFeedBackDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged (final AbsListView view, final int scrollState) {
		// Image loading pauses only while flinging and resumes on idle or touch scrolling.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			ImageLoaderManager.getInstance().pauseDisplayImage();
		} else {
			ImageLoaderManager.getInstance().resumeDisplayImage();
		}
		Utils.hideSoftInput(this.activity.context, this.activity.replyEditText);
		// 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
		if ((this.activity.lastVisibleIndex == this.activity.commentList.size()) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& (this.activity.nextPage != -100) && (this.activity.nextPage != 1)) {
			// Next-page values of -100 and 1 never trigger a load.
			this.activity.loadNextPage();
		}
	}

	@Override
	public void onScroll (final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// The index sits two before the end of the visible range, e.g. first item 5 with 10
		// visible gives 13.
		this.activity.lastVisibleIndex = (firstVisibleItem + visibleItemCount) - 2;
	}
}
