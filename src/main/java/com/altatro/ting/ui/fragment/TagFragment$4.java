package com.altatro.ting.ui.fragment;

import com.altatro.common.callback.ResultCallback2;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * Results may arrive off the main thread, so both paths post their work to the UI thread before
 * touching views.
 */
class TagFragment$4 implements ResultCallback2<String> {
	final TagFragment fragment;

	TagFragment$4(TagFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(final String json) {
		fragment.getActivity().runOnUiThread(
				new TagFragment$4$1(this,json));
	}

	@Override
	public void onFailure(Request response, IOException e) {
		fragment.getActivity().runOnUiThread(
				new TagFragment$4$2(this));
	}
}
