/*
 * Calls the load-more listener on each scroll that shows the last row while hasMore is set;
 * setHasMore adds or removes the single footer to match.
 */
package com.altatro.ting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.altatro.ting.R;

/**
 * A list that asks for more rows when it is scrolled to its end, showing a loading footer while
 * more may follow.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {
    private LoadMoreListener moreCallBack;
    private boolean hasMore;
    private final View footer;

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = LayoutInflater.from(context).inflate(R.layout.load_more_article_cell, this, false);
        // The list is its own scroll listener; a later setOnScrollListener would replace it and
        // stop the loading.
        setOnScrollListener(this);
    }

    public void setMoreCallBack(LoadMoreListener callBack) {
        moreCallBack = callBack;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (hasMore && getFooterViewsCount() == 0) addFooterView(footer, null, false);
        else if (!hasMore && getFooterViewsCount() > 0) removeFooterView(footer);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as a row. 20 rows plus the footer make 21, so a first visible row of
        // 15 with 6 visible triggers a load, and each further scroll at the end calls again until
        // hasMore is cleared or rows arrive.
        if (hasMore && moreCallBack != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
            moreCallBack.onLoadMore();
    }
}
