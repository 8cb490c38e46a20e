/*
 * Builds a styled Dialog from an inflated layout and fills its title, message and two button views
 * through chained setters that each return the same instance. The four views and the style are
 * looked up by name when the object is constructed. Callers chain the setters and then call
 * show(). Each button setter also makes its button visible and sends that button's click either to
 * the given listener or to dismiss().
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

/** The SDK's message dialog: a title, a message and up to two buttons. A button without a listener just closes it. */
public class ChatDialog {
    private final Dialog dialog;
    private final TextView title, message, leftButton, rightButton;

    public ChatDialog(Context context) {
        // Inflated with no parent because the Dialog becomes the view's container just below.
        View view = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("kf5_chat_dialog"), null);
        title = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_dialog_title"));
        message = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_dialog_message"));
        leftButton = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_dialog_left"));
        rightButton = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_dialog_right"));
        dialog = new Dialog(context, ResourceIDFinder.getResStyleID("kf5messagebox_style"));
        dialog.setContentView(view);
    }

    public ChatDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public ChatDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public ChatDialog setLeftButton(String text, onClickListener listener) {
        return button(leftButton, text, listener);
    }

    public ChatDialog setRightButton(String text, onClickListener listener) {
        return button(rightButton, text, listener);
    }

    private ChatDialog button(TextView button, String text, final onClickListener listener) {
        button.setText(text);
        // Only a button setter makes a button visible; a button that is never set keeps the
        // visibility the layout gives it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Once a listener is given, it decides whether to close the dialog, because
                    // clicking a button does not dismiss it on its own.
                    listener.onClick(ChatDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface onClickListener {
        void onClick(ChatDialog dialog);
    }
}
