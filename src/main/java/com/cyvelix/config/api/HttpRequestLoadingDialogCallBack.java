package com.cyvelix.config.api;

import android.app.Activity;

/** Lets the host show its own loading indicator for the SDK's requests. */
public interface HttpRequestLoadingDialogCallBack {
    void onHttpRequestStart(Activity activity, String msg);

    void onHttpRequestFinish(Activity activity);
}
