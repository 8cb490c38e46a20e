package com.altatro.ting.ui;

import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.altatro.ting.R;
import com.altatro.ting.util.UrlUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the form {email, text} to the app's own feedback endpoint on the content server. On
 * success the draft is emptied and the form closes.
 */
public class SubmitSuggestionTask extends AsyncTask<String, Void, Boolean> {
    private final SuggestionActivity activity;
    private final String url;
    private final String type;

    public SubmitSuggestionTask(SuggestionActivity activity) {
        this.activity = activity;
        url = UrlUtils.format("/ting/feedback");
        type = activity.listenMode ? "listen" : "suggestion";
    }

    @Override
    protected void onPreExecute() {
        activity.showLoadingDialog(activity.getString(R.string.suggest_submitting));
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "type=" + type + "&email=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&content=" + URLEncoder.encode(params[1], "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code / 100 == 2;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        activity.dismissLoadingDialog();
        if (sent) {
            ((EditText) activity.findViewById(R.id.editSuggestion)).setText("");
            Toast.makeText(activity, R.string.suggest_submit_ok, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.suggest_submit_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
