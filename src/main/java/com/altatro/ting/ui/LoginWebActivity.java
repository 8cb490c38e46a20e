/*
 * Hosts the LoginWebFragment from the layout, puts the account title on an action bar with the up
 * button enabled, then asks the fragment to show the login page for the mode extra, which is 1
 * when absent; menu selections go to the fragment.
 */
package com.altatro.ting.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;
import com.altatro.ting.ui.fragment.LoginWebFragment;

public class LoginWebActivity extends BaseActivity {
    private LoginWebFragment loginWebFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_web_activity);
        // Returns early when the activity is already finishing, leaving the fragment untouched.
        if(isFinishing())
            return;
        int mode = getIntent().getIntExtra("mode", 1);
        loginWebFragment = (LoginWebFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_login);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getString(R.string.login_account_title));
        getSupportActionBar().setHomeButtonEnabled(true);
        // The page sets its platform's title over the general one.
        loginWebFragment.showLoginPage(mode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return loginWebFragment.onOptionsItemSelected(item);
    }
}
