/*
 * Shows a fixed-width drop-down popup under an anchor view with two tappable texts; tapping one
 * passes 1 or 2 to the listener, then the popup closes. The constructor inflates the layout,
 * routes both texts' clicks to this object and configures the PopupWindow, so show() and dismiss()
 * only toggle it.
 */
package com.cyvelix.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

public class TipPopwindow implements View.OnClickListener {
    PopupWindow popupWindow;
    // 弹出来的布局控件的一个根视图
    private View view;
    private TextView rateText, leaveQueueText;
    private View locationView;
    private onPopwindowClickListener clickListener;

    public TipPopwindow(Context context, View locationView, onPopwindowClickListener clickListener) {
        this.locationView = locationView;
        this.clickListener = clickListener;
        popupWindow = new PopupWindow();
        view = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("kf5_chat_popwindow"), null, false);
        rateText = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_textview1"));
        leaveQueueText = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_textview2"));
        rateText.setOnClickListener(this);
        leaveQueueText.setOnClickListener(this);
        popupWindow.setWidth(400);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // On older Android versions a PopupWindow needs a non-null background before outside
        // touches or the back key will close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.setAnimationStyle(ResourceIDFinder.getResStyleID("kf5popwindow_anim_style"));
        popupWindow.setContentView(view);
    }

    public void show() {
        // Skipping when already visible avoids showing the same window twice.
        if (!popupWindow.isShowing()) {
            // Width 400 and an anchor 100 wide give xOff = -(400 - 100 + 5) = -305, so the popup's
            // right edge sits 5 pixels inside the anchor's right edge.
            int xOff = -(popupWindow.getWidth() - locationView.getWidth() + 5);
            popupWindow.showAsDropDown(locationView, xOff, 5);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity; a click from any other view only dismisses.
        if (view == rateText) {
            if (clickListener != null)
                clickListener.clickIndex(1);
        } else if (view == leaveQueueText) {
            if (clickListener != null)
                clickListener.clickIndex(2);
        }
        // Runs after every click, even with a null listener.
        dismiss();
    }

    public interface onPopwindowClickListener {
        void clickIndex(int index);
    }
}
