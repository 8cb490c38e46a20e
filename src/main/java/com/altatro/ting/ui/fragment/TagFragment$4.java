package com.altatro.ting.ui.fragment;

import android.app.Activity;

import com.altatro.common.callback.RequestCallback;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * Results may arrive off the main thread, so both paths post their work to the UI thread before
 * touching views. A result that arrives after the fragment is detached is dropped.
 */
class TagFragment$4 implements RequestCallback<String> {
	final TagFragment fragment;

	TagFragment$4(TagFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(final String json) {
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(
				new TagFragment$4$1(this,json));
	}

	@Override
	public void onFailure(Request response, IOException e) {
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(
				new TagFragment$4$2(this));
	}
}
