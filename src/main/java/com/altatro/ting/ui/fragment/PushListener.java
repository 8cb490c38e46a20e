/*
 * Saves the push checkbox under KEY_ALLOW_PUSH, the key SettingFragmentView reads to restore the
 * box, then turns push on or off to match, using the fragment's activity as context.
 */
package com.altatro.ting.ui.fragment;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.altatro.ting.util.other.PushRegistration;

class PushListener implements CompoundButton.OnCheckedChangeListener {
	final SettingFragmentView owner;
	private final SharedPreferences preferences;

    PushListener(SettingFragmentView fragment, SharedPreferences preferences_) {
        super();

        owner = fragment;
        preferences = preferences_;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is committed before either branch runs, so it holds the user's choice
        // even if registering or unregistering throws.
        preferences.edit().putBoolean("KEY_ALLOW_PUSH", isChecked).commit();

        // Checked goes through PushRegistration.enablePush. Unchecked unregisters from the
        // push service.
        if (isChecked)
            PushRegistration.enablePush(owner.getActivity());
        else
            com.xiaomi.mipush.sdk.MiPushClient.unregisterPush(owner.getActivity());
    }
}
