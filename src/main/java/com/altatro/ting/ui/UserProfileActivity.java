package com.altatro.ting.ui;

import android.net.Uri;
import android.os.Bundle;

import com.altatro.dict.util.JniApi;
import com.altatro.ting.R;
import com.altatro.ting.ui.fragment.UserProfileFragment;
import com.altatro.ting.util.UrlUtils;

/**
 * The user centre: the account's profile page (UserProfileFragment) from the server, with its VIP,
 * check-in, nickname, avatar, history and sign-out links.
 */
public class UserProfileActivity extends BaseActivity {
    UserProfileFragment profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        setActionBarTitle(getString(R.string.user_center_title));
        profile = (UserProfileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (profile == null) {
            profile = new UserProfileFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commit();
        }
    }

    /** The page loads once the fragment has its web view. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        profile.loadUrl(UrlUtils.format("/account/profile?token=" + Uri.encode(JniApi.getAppSetting("tool_auth_Token"))));
    }
}
