/*
 * Loads the help and QA page into a progress web view and lets the web view handle the back key.
 * The host comes from default shared preferences under "key_help_host", with a built-in default
 * when that key is unset.
 */
package com.altatro.ting.ui;

import android.os.Bundle;

import com.altatro.ting.R;
import com.altatro.ting.ui.view.ExProgressWebView;

/**
 * 关于我们
 */
public class AboutAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutapp);
        setActionBarTitle(getString(R.string.about_app_title));
        ExProgressWebView webView = (ExProgressWebView) findViewById(R.id.aboutapp_web);
        webView.loadUrl(android.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getString("key_help_host", "http://www.dictapp.example") + "/content/help/6.0/qa.html");
        webView.setHandleKeyBackEnable(true);
    }
}
