package com.altatro.ting.ui;

import android.os.Bundle;

import com.altatro.ting.R;
import com.altatro.ting.ui.fragment.SettingFragmentView;

/** The app settings, opened from the Me tab. */
public class SettingListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        setActionBarTitle(getString(R.string.setting_title));
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragmentView()).commit();
    }
}
