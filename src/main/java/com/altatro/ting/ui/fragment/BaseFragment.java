/*
 * Base fragment giving subclasses short helpers for a toast, starting an activity and a one-button
 * alert, each built on the hosting activity.
 */
package com.altatro.ting.ui.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The app's base fragment.
 */
public class BaseFragment extends SherlockFragment {
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void openActivity(Class<?> activity) {
        startActivity(new Intent(getActivity(), activity));
    }

    public void showAlert(String title, String message) {
        // The OK button has no listener, so it only closes the dialog.
        new android.app.AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
