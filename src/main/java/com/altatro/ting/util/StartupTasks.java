/*
 * Runs the home page's start-up work. run queues a request on the shared background executor that
 * fetches the app configuration from "/ting/config", preferring the network and falling back to
 * the cache. It parses the body with the shared JSON mapper and stores the result in
 * EudicApplication, while a failure only logs. showVersionInfo shows the app name and version with
 * a button to the about screen.
 */
package com.altatro.ting.util;

import android.app.Activity;

import com.altatro.common.callback.RequestCallback;
import com.altatro.ting.EudicApplication;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.HomepageConfigModel;
import com.altatro.ting.io.request.BaseRequest;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * The work done once the home page opens: the server's app configuration is fetched and kept in
 * EudicApplication.
 */
public class StartupTasks {
    /**
     * The activity is both the request's context and the dialog's owner.
     */
    final Activity activity;

    public StartupTasks(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        BackgroundTasks.getInstance().execute(new BaseRequest<HomepageConfigModel>(activity,
                BaseRequest.CACHE_POLICY_NETWORK_ELSE_CACHE, new RequestCallback<HomepageConfigModel>() {
            @Override
            public void onSuccess(HomepageConfigModel config) {
                // A null configuration is ignored, so the one stored earlier stays in force.
                if (config != null) EudicApplication.setHomepageConfig(config);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // The last configuration, or the default one, stays in force.
                android.util.Log.w(EudicApplication.APP_TAG, "config not loaded", e);
            }
        }) {
            @Override
            protected String path() {
                return "/ting/config";
            }

            @Override
            protected HomepageConfigModel parse(String body) throws IOException {
                // Jackson's readValue maps the body onto HomepageConfigModel; its parse errors are
                // IOExceptions, which parse declares.
                return BackgroundTasks.getInstance().objectMapper.readValue(body, HomepageConfigModel.class);
            }
        });
    }

    /** The app's name and version; "About" opens the help page. */
    public void showVersionInfo() {
        // The message is the version format string followed by the version name, which is empty
        // when the package can't be found.
        new android.app.AlertDialog.Builder(activity).setTitle(com.altatro.ting.R.string.app_name)
                .setMessage(activity.getString(com.altatro.ting.R.string.setting_soft_version_format)
                        + Navigator.getVersionName(activity))
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(com.altatro.ting.R.string.about_app_title, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        activity.startActivity(new android.content.Intent(activity, com.altatro.ting.ui.AboutAppActivity.class));
                    }
                })
                .show();
    }
}
