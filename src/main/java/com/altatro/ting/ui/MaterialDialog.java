/*
 * Shows a dialog whose title, message, icon, three button labels, button listeners and optional
 * extra view are all read from builder when the view is built. showDialog adds the fragment
 * through builder.activity's fragment manager. The framework then calls onCreateDialog, which
 * stores a translucent Dialog in dialog, and onCreateView, which fills the layout and wires the
 * buttons. builder must be assigned before showDialog, and each button passes the stored dialog to
 * its listener before dismissing the fragment.
 */
package com.altatro.ting.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.altatro.ting.R;

/**
 * DialogFragment whose content comes entirely from the CustomAlertDialog in builder. builder is
 * set before the fragment is shown; a fragment that the framework recreates has none and closes.
 */
public class MaterialDialog extends DialogFragment {
    private View contentView;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no builder there is nothing to bind. Turning off dialog mode keeps the framework
        // from showing an empty dialog, and dismissAllowingStateLoss removes the fragment even
        // after state has been saved.
        if (builder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        contentView = inflater.inflate(R.layout.dialog_material, container, true);
        // Tint the panel background with the theme's base background colour
        TypedValue tv = new TypedValue();
        // The attribute is resolved with references followed, and its resourceId is then read as a
        // colour resource, so the attribute must point at a colour.
        getActivity().getTheme().resolveAttribute(R.attr.ting_base_background, tv, true);
        Drawable d = contentView.findViewById(R.id.parentPanel).getBackground();
        // SRC_ATOP keeps the background's shape and alpha while replacing its colour.
        d.setColorFilter(getResources().getColor(tv.resourceId), PorterDuff.Mode.SRC_ATOP);
        // Title and message are made visible only when their text is non-empty; otherwise they
        // keep the visibility the layout gives them.
        if (!TextUtils.isEmpty(builder.title)) {
            contentView.findViewById(R.id.alertTitle).setVisibility(View.VISIBLE);
            ((TextView)contentView.findViewById(R.id.alertTitle)).setText(builder.title);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            contentView.findViewById(android.R.id.message).setVisibility(View.VISIBLE);
            ((TextView)contentView.findViewById(android.R.id.message)).setText(builder.message);
        }
        ((ImageView)contentView.findViewById(android.R.id.icon)).setImageDrawable(builder.icon);
        ((Button)contentView.findViewById(android.R.id.button1)).setText(builder.positiveText);
        ((Button)contentView.findViewById(android.R.id.button2)).setText(builder.negativeText);
        ((Button)contentView.findViewById(android.R.id.button3)).setText(builder.neutralText);
        // Each button calls its listener, if there is one, with the matching DialogInterface
        // constant and then dismisses, so a listener cannot keep the dialog open.
        contentView.findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (MaterialDialog.this.builder.negativeListener != null) {
                    MaterialDialog.this.builder.negativeListener.onClick(MaterialDialog.this.dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                MaterialDialog.this.dismiss();
            }

        });
        contentView.findViewById(android.R.id.button3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (MaterialDialog.this.builder.neutralListener != null) {
                    MaterialDialog.this.builder.neutralListener.onClick(MaterialDialog.this.dialog, DialogInterface.BUTTON_NEUTRAL);
                }
                MaterialDialog.this.dismiss();
            }

        });
        contentView.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (MaterialDialog.this.builder.positiveListener != null) {
                    MaterialDialog.this.builder.positiveListener.onClick(MaterialDialog.this.dialog, DialogInterface.BUTTON_POSITIVE);
                }
                MaterialDialog.this.dismiss();
            }

        });
        // A custom view that already has a parent makes addView throw IllegalStateException.
        if (builder.customView != null) {
            ((FrameLayout)contentView.findViewById(R.id.custom)).addView(builder.customView);
        }
        return contentView;
    }

    /**
     * Set in onCreateDialog and handed to the button listeners as their DialogInterface.
     */
    Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.translucent_dialogue);
        return dialog;
    }

    CustomAlertDialog builder;

    public void showDialog() {
        try {
            // The fragment is tagged "md". If the fragment manager throws IllegalStateException,
            // the exception is swallowed and nothing is shown.
            show(this.builder.activity.getFragmentManager(), "md");
        } catch (IllegalStateException e) {
        }
    }

}
