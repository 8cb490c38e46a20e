package com.altatro.ting.ui;

import com.cyvelix.internet.HttpRequestCallBack;

class CustomFeedBackDetailsActivity$7$1$1 implements HttpRequestCallBack {
	final CustomFeedBackDetailsActivity$7$1	owner;

	CustomFeedBackDetailsActivity$7$1$1 (final CustomFeedBackDetailsActivity$7$1 owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess (final String json) {
		// The result is posted to the UI thread because it changes views. Failures are ignored
		// here.
		this.owner.owner.activity.runOnUiThread(new CustomFeedBackDetailsActivity$7$1$1$1(this, json));
	}

	@Override
	public void onFailure (final String msg) {
	}
}
