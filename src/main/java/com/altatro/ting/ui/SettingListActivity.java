package com.altatro.ting.ui;

import android.os.Bundle;

import com.altatro.ting.R;
import com.altatro.ting.ui.fragment.SettingFragmentView;

/**
 * The app settings screen: titled, with the settings page (SettingFragmentView) in its container.
 */
public class SettingListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity);
        setupActivity();
        setActionBarTitle(getString(R.string.tool_setting));
        // The settings page
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.tab_content, new SettingFragmentView()).commit();
    }
}
