/*
 * Turns a ListView into a pull-to-refresh list. A text header is added as a first row that cannot
 * be selected, and touch handling tracks how far a gesture that began at the top has moved.
 * Pulling past twice the header's height switches the header to the release prompt, and letting go
 * there calls OnRefreshListener once. Further refreshes stay locked until onRefreshComplete()
 * resets the flag and the text. The view registers itself as its own scroll listener and passes
 * each scroll callback on to the optional onScrollChange and onScrollState listeners.
 */
package com.cyvelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.api.onScrollChange;
import com.cyvelix.api.onScrollState;

/**
 * A list with a header row (position 0) that refreshes when pulled down from the top.
 * Scroll events go to the onScrollChange/onScrollState listeners.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private final TextView header;
    private OnRefreshListener onRefreshListener;
    private onScrollChange scrollChange;
    private onScrollState scrollState;
    /**
     * Holds -1 when the gesture did not start with the first row visible, and that value turns off
     * both the prompt and the refresh for the gesture.
     */
    private float downY = -1;
    /**
     * True from the refresh call until onRefreshComplete(); while it is true, pulling neither
     * changes the text nor starts another refresh.
     */
    private boolean refreshing;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Converts 8dp to pixels; at a density of 2.0 this gives 16px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        header.setText("下拉刷新");
        addHeaderView(header, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnScrollChange(onScrollChange listener) {
        scrollChange = listener;
    }

    public void setOnScrollState(onScrollState listener) {
        scrollState = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing) {
                    header.setText(ev.getY() - downY > header.getHeight() * 2 ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                // A pull of more than twice the header's height from the top starts a refresh.
                if (downY >= 0 && !refreshing && ev.getY() - downY > header.getHeight() * 2 && onRefreshListener != null) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    onRefreshListener.onRefresh();
                }
                downY = -1;
                break;
        }
        // Every event still reaches ListView, so ordinary scrolling and item taps keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (scrollState != null) scrollState.onScrollStateChanged(view, state);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollChange != null) scrollChange.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
