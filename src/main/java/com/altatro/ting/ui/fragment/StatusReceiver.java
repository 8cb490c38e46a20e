/*
 * Forwards every local broadcast it receives to the fragment's initLayout, and discards any
 * exception that refresh throws inside onReceive.
 */
package com.altatro.ting.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StatusReceiver extends BroadcastReceiver {
    final ToolFragment fragment;

    StatusReceiver(ToolFragment f) {
        this.fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            fragment.initLayout();
        } catch (Exception e) {
        }
    }
}
