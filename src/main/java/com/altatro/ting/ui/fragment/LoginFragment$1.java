package com.altatro.ting.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginFragment$1 extends BroadcastReceiver {

	LoginFragment$1(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only plain login closes on this broadcast. Account and sign-up modes stay open.
		if (fragment.mode == LoginFragment.MODE_LOGIN) {
			fragment.hideKeyboard();
			if (!fragment.activity.isFinishing())
				fragment.activity.finish();
		}
	}

	final LoginFragment fragment;
}
