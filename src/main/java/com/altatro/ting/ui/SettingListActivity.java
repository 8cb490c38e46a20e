package com.altatro.ting.ui;

import android.os.Bundle;

import com.altatro.ting.R;

/**
 * The app settings screen (its settings page is issue 11's): titled, with the container the
 * page goes in.
 */
public class SettingListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity);
        setupActivity();
        setActionBarTitle(getString(R.string.tool_setting));
    }
}
