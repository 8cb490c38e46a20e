package com.altatro.ting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Builds the app's alert, which MaterialDialog shows: title, message, icon, buttons, a view. */
public class CustomAlertDialog {
    Activity activity;
    CharSequence title;
    CharSequence message;
    Drawable icon;
    CharSequence positiveText;
    CharSequence negativeText;
    CharSequence neutralText;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    DialogInterface.OnClickListener neutralListener;
    View customView;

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

    public CustomAlertDialog create() {
        return this;
    }

    /** Shows the alert as a MaterialDialog. */
    public void show() {
        MaterialDialog dialog = new MaterialDialog();
        dialog.builder = this;
        dialog.showDialog();
    }
}
