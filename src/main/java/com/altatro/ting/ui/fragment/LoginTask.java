/*
 * Runs one sign-in request off the main thread. onPreExecute copies the typed name and password on
 * the UI thread, doInBackground builds the form and calls signIn, and onPostExecute hands the code
 * back to whichever fragment built the task. signIn is shared with the sign-up and third-party
 * tasks.
 */
package com.altatro.ting.ui.fragment;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.altatro.dict.util.JniApi;
import com.altatro.ting.core.ApiClient;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.data.LocalDataStore;
import com.altatro.ting.util.RequestParams;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Signs in on the account server: LoginFragment's form with the typed user name and password
 * (no parameters), or LoginWebFragment's platform ("qq" or "weibo") and the authorization code
 * its page returned. LoginFragment gets (true, code): LOGGED_IN, WRONG_PASSWORD or NETWORK_ERROR;
 * LoginWebFragment gets whether it signed in.
 */
class LoginTask extends AsyncTask<Object, Void, Integer> {
    static final int NETWORK_ERROR = 0, LOGGED_IN = 1, USER_EXISTS = 2, WRONG_PASSWORD = 3;

    private LoginFragment fragment;
    private LoginWebFragment webFragment;
    private String userName, password;

    LoginTask(LoginFragment fragment) {
        this.fragment = fragment;
    }

    LoginTask(LoginWebFragment fragment) {
        this.webFragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        if (fragment != null) {
            // Read here because views may only be touched on the UI thread, before the background
            // work starts.
            userName = fragment.usernameEdit.getText().toString();
            password = fragment.passwordEdit.getText().toString();
        }
    }

    @Override
    protected Integer doInBackground(Object... params) {
        Map<String, String> form = RequestParams.create();
        try {
            if (webFragment != null) {
                form.put("platform", (String) params[0]);
                form.put("code", (String) params[1]);
                // params must hold the platform and then the code, both as strings.
                return signIn("/account/code_login", form, webFragment.dataManager);
            }
            form.put("user_name", userName);
            form.put("password", password);
            int result = signIn("/account/login", form, fragment.dataStore);
            // The name is remembered only after a successful sign-in; commit writes it
            // synchronously on this background thread.
            if (result == LOGGED_IN)
                PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext).edit().putString("key_lastLoginInputName", userName).commit();
            return result;
        } catch (IOException e) {
            // Any I/O failure, including a failed read of the reply body, is reported as
            // NETWORK_ERROR.
            e.printStackTrace();
            return NETWORK_ERROR;
        }
    }

    /** Posts a sign-in form and keeps the account the server answers with. */
    static int signIn(String path, Map<String, String> form, LocalDataStore store) throws IOException {
        Response response = ApiClient.post(path, form);
        try {
            // Status mapping: a 409 from /account/signup gives USER_EXISTS, and any other non-2xx
            // status gives NETWORK_ERROR; only a 2xx reply is parsed and saved.
            if (response.code() == 401) return WRONG_PASSWORD;
            if (response.code() == 409) return USER_EXISTS;
            if (!response.isSuccessful()) return NETWORK_ERROR;
            store.saveAccount(BackgroundTasks.getInstance().objectMapper.readTree(response.body().string()));
            return LOGGED_IN;
        } finally {
            // Runs on every return and on exceptions from parsing or saving, so the response body
            // is always released.
            response.body().close();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (webFragment != null) webFragment.onLoginResult(result == LOGGED_IN);
        else fragment.onLoginResult(true, result);
    }
}
