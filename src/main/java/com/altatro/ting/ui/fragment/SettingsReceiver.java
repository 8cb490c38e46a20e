/*
 * Reacts to the preference-changed broadcast by re-reading the show-explanation flag into the
 * fragment's static field and redrawing the rows. Errors are printed.
 */
package com.altatro.ting.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SettingsReceiver extends BroadcastReceiver {
	private final CustomizedListFragment fragment;

	SettingsReceiver(CustomizedListFragment customizedListFragment) {
		this.fragment = customizedListFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			CustomizedListFragment.showExplanation = pref.getBoolean(
					"tool_general_showexp", true);
			this.fragment.wordAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
