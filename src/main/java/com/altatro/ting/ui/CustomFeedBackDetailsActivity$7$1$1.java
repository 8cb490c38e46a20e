package com.altatro.ting.ui;

import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;

class CustomFeedBackDetailsActivity$7$1$1 implements HttpRequestCallBack {
	final CustomFeedBackDetailsActivity$7$1	owner;

	CustomFeedBackDetailsActivity$7$1$1 (final CustomFeedBackDetailsActivity$7$1 owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess (final String json) {
		// The result is posted to the UI thread because it changes views.
		this.owner.owner.activity.runOnUiThread(new CustomFeedBackDetailsActivity$7$1$1$1(this, json));
	}

	@Override
	public void onFailure (final String msg) {
		// A request that gets no answer marks the comment failed, so it can be sent again.
		final CustomFeedBackDetailsActivity activity = this.owner.owner.activity;
		final Comment comment = this.owner.comment;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				comment.setMessageStatu(MessageStatu.FAILED);
				activity.adapter.notifyDataSetChanged();
			}
		});
	}
}
