package com.altatro.ting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds the app's alert: title, message and a positive button. */
public class CustomAlertDialog {
    Activity activity;
    CharSequence title;
    CharSequence message;
    CharSequence positiveText;
    DialogInterface.OnClickListener positiveListener;

    public CustomAlertDialog(Context context) {
        activity = (Activity) context;
    }

    public CustomAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CustomAlertDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        positiveText = activity.getString(textId);
        positiveListener = listener;
        return this;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener).create();
    }
}
