/*
 * Receives the login-success broadcast that SettingFragmentView registers for, redraws that
 * fragment's account and dictionary rows, then asks DictSyncManager to refresh; a failing refresh
 * is only printed.
 */
package com.altatro.ting.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginSuccessReceiver extends BroadcastReceiver {
    final  SettingFragmentView owner;

    LoginSuccessReceiver(SettingFragmentView fragment) {
        super();

        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.updateLoginState();
        try {
            com.altatro.dict.DictSyncManager.getInstance().refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
