/*
 * Shows a four-button dialog offering camera, photo library, sign out or nickname change. Each
 * button passes its option code to the registered listener, then closes the dialog. Without a
 * listener, a tap only closes the dialog.
 */
package com.altatro.ting.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.altatro.ting.R;

public class UserChangeHeadIconDialogFragment extends DialogFragment {

    /**
     * Codes 0 to 3 passed to onOptionSelected, so the receiver can switch on which button was
     * tapped.
     */
    public static final int OPTION_CAMERA = 0;
    public static final int OPTION_LIBRARY = 1;
    public static final int OPTION_SIGN_OUT = 2;
    public static final int OPTION_NICKNAME = 3;

    /**
     * Null until setListener runs; every click handler checks it before calling.
     */
    HeadIconOptionListener listener;

    /**
     * Creates the dialog without an arguments bundle, so the listener must be supplied separately
     * through setListener.
     */
    public static UserChangeHeadIconDialogFragment newInstance() {
        UserChangeHeadIconDialogFragment fragment = new UserChangeHeadIconDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this runs
        // before inflating.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false because the dialog adds the returned view itself.
        View rootView = inflater.inflate(R.layout.dialog_change_user_icon, container, false);
        rootView.findViewById(R.id.bt_camera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(OPTION_CAMERA);
                }
                // The listener is called before dismissing, while the dialog is still showing.
                dismiss();
            }
        });
        rootView.findViewById(R.id.bt_lib).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(OPTION_LIBRARY);
                }
                dismiss();
            }
        });
        rootView.findViewById(R.id.bt_sign_out).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(OPTION_SIGN_OUT);
                }
                dismiss();
            }
        });

        rootView.findViewById(R.id.bt_nickname).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(OPTION_NICKNAME);
                }
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * Click handlers read the field at tap time, so this works before or after the dialog is
     * shown.
     */
    public void setListener(HeadIconOptionListener listener) {
        this.listener = listener;
    }
}
