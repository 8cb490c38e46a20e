package com.altatro.ting.ui.adapter;

import android.view.View;

/**
 * What a sectioned settings list shows and does, asked by SettingListAdapter.
 */
public interface SettingListCallback {
    int getSectionCount();

    int getRowCount(int section);

    View getHeaderView(int section);

    View getRowView(SettingListItem item);

    void onItemClick(SettingListItem item);
}
