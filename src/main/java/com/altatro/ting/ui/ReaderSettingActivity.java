package com.altatro.ting.ui;

import android.os.Bundle;

import com.altatro.ting.R;
import com.altatro.ting.ui.fragment.ReaderSettingFragment;

/** The reader settings, from the app settings and the reader; extra "noTranslation" as the fragment reads it. */
public class ReaderSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        setActionBarTitle(getString(R.string.reader_setting_title));
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReaderSettingFragment()).commit();
    }
}
