package com.altatro.ting.ui.fragment;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The app's base fragment.
 */
public class BaseFragment extends SherlockFragment {
}
