package com.altatro.ting.ui.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.altatro.common.callback.ResultCallback;

class LoginFragment$3 implements ResultCallback<String> {

	LoginFragment$3(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(boolean flag, String s) {
		if (fragment.progressDialog != null && fragment.getSherlockActivity() != null
				&& !fragment.getActivity().isFinishing())
			fragment.progressDialog.dismiss();
		LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(new Intent("com.altatro.ting.vip_status_changed"));
		if (!fragment.activity.isFinishing())
			fragment.activity.finish();
	}

	final LoginFragment fragment;
}
