/*
 * Shows a small popup holding two text views at given screen coordinates. A tap on either text
 * view goes to one shared TextViewClickListener with no argument, so the listener cannot tell
 * which one was tapped. The constructor inflates the content, registers this class as the click
 * handler for both views and sets up a wrap-content, focusable popup that closes on outside touch.
 * setClickListener and show both return this, and the listener may be set before or after showing.
 */
package com.cyvelix.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

public class CopyPopwindow implements View.OnClickListener {
    private Context context;
    private TextViewClickListener clickListener;
    PopupWindow popupWindow;
    private View targetView;
    private View view;
    private TextView textView1;
    private TextView textView2;

    public CopyPopwindow setClickListener(TextViewClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public CopyPopwindow(Context context, View targetView) {

        this.context = context;
        this.targetView = targetView;

        view = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("kf5_chat_popwindow"), null, false);
        textView1 = ((TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_textview1")));
        textView2 = ((TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_textview2")));

        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background drawable is set together with setOutsideTouchable so that taps
        // outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(ResourceIDFinder.getResStyleID("kf5popwindow_anim_style"));
        popupWindow.setContentView(view);

    }


    /**
     * With NO_GRAVITY, x and y are absolute window coordinates, and targetView only supplies the
     * window to attach to. A call made while the popup is already showing is ignored, so the popup
     * is not moved.
     */
    public CopyPopwindow show(int x, int y) {
        if (null != popupWindow && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY, x, y);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // The popup is not dismissed here, so it stays open after a tap unless the listener closes
        // it.
        if (null != clickListener) {
            clickListener.onClick();
        }
    }

    public interface TextViewClickListener {
        void onClick();
    }
}
