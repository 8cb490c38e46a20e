/*
 * Runs a password reset request in the background. onPreExecute shows a waiting dialog that cannot
 * be cancelled. doInBackground posts the email to the reset endpoint and returns the HTTP status
 * code, or 0 if the request throws. onPostExecute maps the code to a result: 200 shows "sent" and
 * finishes the activity, 404 shows "unknown email", and any other value, including 0, shows a
 * network error.
 */
package com.altatro.ting.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.altatro.ting.R;
import com.altatro.ting.core.ApiClient;
import com.altatro.ting.util.RequestParams;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Asks the account server to send a password reset to an email (the only parameter). Once it is
 * sent the screen closes; an email with no account or a failed request is told and the screen
 * stays.
 */
public class ResetPasswordTask extends AsyncTask<String, Void, Integer> {
    private final Activity activity;
    private ProgressDialog progressDialog;

    public ResetPasswordTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The last two arguments make the dialog indeterminate and not cancellable, so the user
        // waits for the reply.
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.progress_waiting), true, false);
    }

    @Override
    protected Integer doInBackground(String... params) {
        Map<String, String> form = RequestParams.create();
        form.put("email", params[0]);
        try {
            Response response = ApiClient.post("/account/reset_password", form);
            // Only the status code is needed, so the body is closed straight away to release the
            // connection.
            response.body().close();
            return response.code();
        } catch (IOException e) {
            e.printStackTrace();
            // 0 is never an HTTP status, so it always falls through to the network error toast.
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        // A closing activity skips the dialog and toast entirely.
        if (activity.isFinishing()) return;
        progressDialog.dismiss();
        if (status == HttpURLConnection.HTTP_OK) {
            Toast.makeText(activity, R.string.login_forgotpw_sent, Toast.LENGTH_LONG).show();
            activity.finish();
        } else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            Toast.makeText(activity, R.string.login_forgotpw_unknown, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.toast_login_network_error, Toast.LENGTH_LONG).show();
        }
    }
}
