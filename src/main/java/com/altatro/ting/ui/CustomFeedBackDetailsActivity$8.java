package com.altatro.ting.ui;

import com.cyvelix.internet.HttpRequestCallBack;

class CustomFeedBackDetailsActivity$8 implements HttpRequestCallBack {
	final CustomFeedBackDetailsActivity	activity;

	CustomFeedBackDetailsActivity$8 (final CustomFeedBackDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess (final String json) {
		// Both outcomes are posted to the UI thread because they change dialogs and views.
		this.activity.runOnUiThread(new CustomFeedBackDetailsActivity$8$1(this, json));
	}

	@Override
	public void onFailure (final String msg) {
		this.activity.runOnUiThread(new CustomFeedBackDetailsActivity$8$2(this));
	}
}
