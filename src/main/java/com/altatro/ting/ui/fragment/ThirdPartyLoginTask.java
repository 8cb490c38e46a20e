package com.altatro.ting.ui.fragment;

import android.os.AsyncTask;

import com.altatro.ting.util.RequestParams;

import java.io.IOException;
import java.util.Map;

/**
 * Signs in on the account server with a platform's authorization: platform ("qq", "weixin" or
 * "weibo"), the platform's user id and its access token. LoginFragment gets (true, LOGGED_IN),
 * (false, 0) when the server refuses, or (true, NETWORK_ERROR) when it cannot be reached.
 */
class ThirdPartyLoginTask extends AsyncTask<String, Void, Integer> {
    private final LoginFragment fragment;
    private boolean reached;

    ThirdPartyLoginTask(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Map<String, String> form = RequestParams.create();
        form.put("platform", params[0]);
        form.put("uid", params[1]);
        form.put("token", params[2]);
        try {
            int result = LoginTask.signIn("/account/openid_login", form, fragment.dataStore);
            reached = true;
            return result == LoginTask.LOGGED_IN ? result : 0;
        } catch (IOException e) {
            e.printStackTrace();
            return LoginTask.NETWORK_ERROR;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        fragment.onLoginResult(!reached || result == LoginTask.LOGGED_IN, result);
    }
}
