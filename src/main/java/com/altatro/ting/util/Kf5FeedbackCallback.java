/*
 * Lets Kf5FeedbackHelper drive the feedback form: it adds and removes thumbnails, reads the text
 * field, toggles the submit button and loading state, and posts work to the main thread.
 */
package com.altatro.ting.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/** What the feedback form offers the help-desk helper. */
public interface Kf5FeedbackCallback {
    void setSubmitEnabled(boolean enable);

    void removeImage(View view);

    EditText getSuggestionEditText();

    void addImage(View imageView, ViewGroup.LayoutParams imageLayoutParams);

    Context getContext();

    void showLoading(String htmlLabel);

    void showToast(String tip);

    void hideLoading();

    void onSubmitted();

    void runOnMainThread(Runnable runnable);
}
