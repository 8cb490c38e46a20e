package com.altatro.ting.ui.fragment;

import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The app's base fragment.
 */
public class BaseFragment extends SherlockFragment {
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
