/*
 * Ends a word-library sync started from SettingFragmentView: it dismisses the fragment's progress
 * dialog, then, for a nonzero result, shows the string resource with that id as a long toast.
 */
package com.altatro.ting.ui.fragment;

import android.widget.Toast;

import com.altatro.dict.util.SyncCallback;

class SyncResultCallback implements SyncCallback {
    final  SettingFragmentView owner;

    SyncResultCallback(SettingFragmentView fragment) {
        super();

        owner = fragment;
    }

    @Override
    public void onResult(Integer result) {
        owner.progressDialog.dismiss();

        // 0 表示同步成功，其他值为错误信息的字符串资源
        if (result.intValue() != 0)
            Toast.makeText(owner.getActivity(), owner.getString(result.intValue()),
                    Toast.LENGTH_LONG).show();

    }
}
