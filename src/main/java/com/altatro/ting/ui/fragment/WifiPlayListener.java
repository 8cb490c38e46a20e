/*
 * Saves the playback checkbox state unchanged under reader_setting_use_wlan, the key
 * SettingFragmentView reads to restore the box; the tap handler for the row writes the same value.
 */
package com.altatro.ting.ui.fragment;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;

class WifiPlayListener implements CompoundButton.OnCheckedChangeListener {
	final SettingFragmentView owner;
	private final SharedPreferences preferences;

    WifiPlayListener(SettingFragmentView fragment, SharedPreferences preferences_) {
        super();

        owner = fragment;
        preferences = preferences_;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        preferences.edit().putBoolean("reader_setting_use_wlan", isChecked)
        .commit();
        // The debug line uses the same tag as WifiOnlyListener and reads Key_Subscribe_Wifi_Only,
        // which is false if unset, rather than the key stored above.
        Log.d("usewifidownload", "use wlan" + preferences.getBoolean("Key_Subscribe_Wifi_Only", false));
    }
}
