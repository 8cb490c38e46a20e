/*
 * Saves the inverse of the download checkbox, because a checked box means mobile downloads are
 * allowed, then logs the stored value read back.
 */
package com.altatro.ting.ui.fragment;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;

class WifiOnlyListener implements CompoundButton.OnCheckedChangeListener {
	final SettingFragmentView owner;
	private final SharedPreferences preferences;

	WifiOnlyListener(SettingFragmentView fragment, SharedPreferences preferences_) {
		super();

		owner = fragment;
		preferences = preferences_;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Checking the box stores false and unchecking stores true, which matches the
		// !wifiOnlyDownload that SettingFragmentView uses to restore the box.
		preferences.edit().putBoolean("Key_Subscribe_Wifi_Only", !isChecked)
				.commit();
		Log.d("usewifidownload",
				"only wifi" + preferences.getBoolean("Key_Subscribe_Wifi_Only", true));
	}
}
