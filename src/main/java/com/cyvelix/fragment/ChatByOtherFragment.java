/*
 * Shows two tappable text views, one for taking a photo and one for picking an image, and reports
 * the tap as a number to a listener. The listener is found in onAttach, from the host activity
 * first and then from the parent fragment, and attaching fails if neither implements
 * onChoiceListener. A camera tap sends 1 and an image tap sends 2.
 */
package com.cyvelix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

import android.support.v4.app.Fragment;

public class ChatByOtherFragment extends Fragment implements View.OnClickListener {


    private View view;
    private onChoiceListener listener;
    private TextView tvChatByCamera;
    private TextView tvChatByImg;

    @SuppressLint("ValidFragment")
    public ChatByOtherFragment() {
    }

    public static ChatByOtherFragment getInstance() {
        return new ChatByOtherFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is checked first, so when both the activity and the parent fragment
        // implement the interface, the activity gets the choices.
        if (activity instanceof onChoiceListener) {
            listener = (onChoiceListener) activity;
        } else if (getParentFragment() instanceof onChoiceListener) {
            listener = (onChoiceListener) getParentFragment();
        } else {
            // Throwing here stops the attach. The message names the activity even when the missing
            // listener was the parent fragment.
            throw new IllegalArgumentException(activity + " must implement interface "
                    + onChoiceListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are looked up by name at runtime through ResourceIDFinder. The
        // layout is inflated with no parent, so the container is not used.
        view = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_layout_chat_by_other"), null, false);
        tvChatByCamera = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_textview_choice_from_camera"));
        tvChatByCamera.setOnClickListener(this);
        tvChatByImg = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_textview_choice_from_image"));
        tvChatByImg.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the two stored text views, and any other view is
        // ignored.
        if (v == tvChatByCamera) {
            if (listener != null)
                listener.onChoice(1);
        } else if (v == tvChatByImg) {
            if (listener != null)
                listener.onChoice(2);
        }

    }

    /**
     * 选择相册或拍照
     */
    public interface onChoiceListener {
        /**
         * choice is 1 for the camera and 2 for the image, as sent by onClick.
         */
        void onChoice(int choice);
    }
}
