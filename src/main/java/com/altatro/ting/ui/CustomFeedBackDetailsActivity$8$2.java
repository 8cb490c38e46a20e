package com.altatro.ting.ui;

class CustomFeedBackDetailsActivity$8$2 implements Runnable {
	final CustomFeedBackDetailsActivity$8	owner;

	CustomFeedBackDetailsActivity$8$2 (final CustomFeedBackDetailsActivity$8 owner) {
		this.owner = owner;
	}

	@Override
	public void run () {
		// A failed load only closes the progress dialog, with no message shown.
		this.owner.activity.dismissDialog();
	}
}
