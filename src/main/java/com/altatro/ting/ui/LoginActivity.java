/*
 * Hosts the LoginFragment declared in the layout and sets up an action bar with the up button
 * enabled; the mode extra picks the fragment's mode and title, and menu selections and activity
 * results are passed to the fragment.
 */
package com.altatro.ting.ui;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;
import com.altatro.ting.ui.fragment.LoginFragment;

public class LoginActivity extends BaseActivity {
    private LoginFragment loginFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Stops before touching the action bar and the fragment when the activity is already
        // finishing.
        if(isFinishing())
            return;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        int mode = getIntent().getIntExtra("mode", 0);
        loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_login);
        // Mode 0 keeps the fragment's default and uses the account title; mode 4 also gets the
        // restore title, which is set after switchMode.
        if(mode != 0) {
            loginFragment.switchMode(mode);
        } else {
            actionBar.setTitle(getString(R.string.login_account_title));
        }
        if(mode == 4) {
            actionBar.setTitle(getString(R.string.login_vip_restore));
        }
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return loginFragment.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment sees the result before the base activity does.
        loginFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
