package com.altatro.ting.ui.fragment;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.altatro.dict.util.JniApi;
import com.altatro.ting.util.RequestParams;

import java.io.IOException;
import java.util.Map;

/**
 * Signs up on the account server with LoginFragment's email and password, which signs the new
 * account in. LoginFragment gets (true, LOGGED_IN), (false, USER_EXISTS), (false, 0) when the
 * server refuses, or (true, NETWORK_ERROR) when it cannot be reached.
 */
class SignUpTask extends AsyncTask<Void, Void, Integer> {
    private final LoginFragment fragment;
    private String userName, password;
    private boolean reached;

    SignUpTask(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        userName = fragment.usernameEdit.getText().toString();
        password = fragment.passwordEdit.getText().toString();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Map<String, String> form = RequestParams.create();
        form.put("user_name", userName);
        form.put("password", password);
        try {
            int result = LoginTask.signIn("/account/signup", form, fragment.dataStore);
            reached = true;
            if (result == LoginTask.LOGGED_IN)
                PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext).edit().putString("key_lastLoginInputName", userName).commit();
            return result;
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
