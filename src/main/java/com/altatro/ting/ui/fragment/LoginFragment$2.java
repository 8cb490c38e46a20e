package com.altatro.ting.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.altatro.common.callback.CheckInCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.io.model.CheckInResponse;
import com.altatro.ting.util.AccountUtils;

class LoginFragment$2 implements CheckInCallback<CheckInResponse> {

	LoginFragment$2(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(boolean result, CheckInResponse checkinResult) {
		// Only the response's ischeckin flag is consulted. The boolean result is not read.
		if (checkinResult.ischeckin) {
			AccountUtils.refreshCheckInStatus();
			LocalBroadcastManager.getInstance(fragment.getSherlockActivity())
					.sendBroadcast(new Intent("com.altatro.ting.check_in_status_changed"));
			final SharedPreferences.Editor sp = PreferenceManager
					.getDefaultSharedPreferences(JniApi.appcontext).edit();
			// The streak is stored as a string, so 5 becomes "5". commit writes synchronously on
			// the calling thread.
			sp.putString("key_user_checkin_continus", String.valueOf(checkinResult.continuous));
			sp.commit();
		}
	}

	final LoginFragment fragment;
}
