/*
 * Saves the landscape checkbox under KEY_SUPPORT_ORIENTATION_LANDSCAPE, the key
 * SettingFragmentView reads to restore the box, then has Navigator apply the setting to the
 * fragment's activity.
 */
package com.altatro.ting.ui.fragment;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.altatro.ting.util.Navigator;

class OrientationListener implements CompoundButton.OnCheckedChangeListener {
	final SettingFragmentView owner;
	private final SharedPreferences preferences;

    OrientationListener(SettingFragmentView fragment, SharedPreferences preferences_) {
        super();

        owner = fragment;
        preferences = preferences_;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        preferences.edit().putBoolean("KEY_SUPPORT_ORIENTATION_LANDSCAPE", isChecked).commit();
        Navigator.applyOrientation(owner.getActivity());

    }
}
