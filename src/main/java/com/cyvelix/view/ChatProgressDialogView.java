/*
 * Shows a modal loading dialog made of a looping frame animation and a line of text. The
 * constructor looks up the layout, view ids, style and drawable by resource name and keeps the
 * dialog, text view and AnimationDrawable in fields. setText and setCancelable return this, so
 * they can be chained before show. show and dismiss keep the animation in step with the dialog's
 * visibility.
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

/**
 * 进度展示
 */
public class ChatProgressDialogView {
    Context mContext;
    View    view;
    TextView dialogText;
    Dialog dialog;

    ImageView imageView;

    AnimationDrawable animationDrawable;

    public ChatProgressDialogView(Context context) {
        mContext = context;
        // Inflated with no parent; the view is attached only through setContentView below.
        view = LayoutInflater.from(mContext).inflate(ResourceIDFinder.getResLayoutID("kf5_chat_progress_bar_style"), null);
        dialogText = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_progress_dialog_text"));
        dialog = new Dialog(mContext, ResourceIDFinder.getResStyleID("kf5messagebox_style"));
        dialog.setContentView(view);
        // Touching outside does not cancel by default; the back key still can until
        // setCancelable(false) is called.
        dialog.setCanceledOnTouchOutside(false);

        imageView = (ImageView) view.findViewById(ResourceIDFinder.getResIdID("kf5_image_view"));
        imageView.setImageResource(ResourceIDFinder.getResDrawableID("kf5_loading_anim_drawable"));
        // The cast only succeeds if the drawable resource is a frame animation; the field is kept
        // so show and dismiss can start and stop it.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
    }

    /**
     * 设置进度的文本
     *
     * @param text 文本
     * @return ChatProgressDialogView
     */
    public ChatProgressDialogView setText(String text) {
        if (null != dialogText) {
            dialogText.setText(text);
        }
        return this;
    }

    /**
     * One flag drives both back-key cancel and outside-touch cancel, replacing the constructor's
     * false.
     */
    public ChatProgressDialogView setCancelable(boolean isCancelable) {
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(isCancelable);
            dialog.setCancelable(isCancelable);
        }
        return this;
    }

    public void show() {
        if (null != dialog) {
            dialog.show();
            if (null != animationDrawable) {
                // Started after the dialog is shown so the frames run while it is visible.
                animationDrawable.start();
            }
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Can be called on a hidden dialog: it only dismisses when showing, but stops a loaded
     * animation either way.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (null != animationDrawable) {
            animationDrawable.stop();
        }
    }
}
