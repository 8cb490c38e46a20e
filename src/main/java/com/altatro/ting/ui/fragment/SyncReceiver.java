/*
 * After the sync-complete broadcast, redraws the rows and rebuilds the left popup labels, which
 * also reloads categoryItems, so the counts and the category indexes match the synced data.
 */
package com.altatro.ting.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncReceiver extends BroadcastReceiver {
	private final CustomizedListFragment fragment;

	SyncReceiver(CustomizedListFragment customizedListFragment) {
		this.fragment = customizedListFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			this.fragment.wordAdapter.notifyDataSetChanged();
			this.fragment.listPopup.setItems(fragment.buildCategoryLabels());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
