/*
 * Turns the callback's sections into one flat list in which each section takes one position for
 * its header and one per row. itemAt maps a flat position back to a section and row, and every
 * other method builds on it. Counts are asked from the callback afresh on each call, so nothing is
 * cached.
 */
package com.altatro.ting.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A settings list in sections: each section's header, then its rows, all views from the callback.
 */
public class SettingListAdapter extends BaseAdapter {
    final SettingListCallback callback;

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SettingListItem item = itemAt(position);
            if (item.row >= 0) callback.onItemClick(item);
        }
    };

    public SettingListAdapter(SettingListCallback callback) {
        this.callback = callback;
    }

    /** The item at a list position; row -1 is the section's header. */
    SettingListItem itemAt(int position) {
        // Subtracts each section's header plus rows until the position falls inside one. With rows
        // 2 and 3, position 0 is section 0's header (row -1) and 2 is its row 1, while 3 becomes 0
        // in section 1, which is its header. A position past the last section throws.
        for (int section = 0; section < callback.getSectionCount(); section++) {
            int rows = callback.getRowCount(section);
            if (position <= rows) return new SettingListItem(section, position - 1);
            position -= rows + 1;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < callback.getSectionCount(); section++) count += callback.getRowCount(section) + 1;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled so they take no taps, and the click listener skips them as well.
        return itemAt(position).row >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingListItem item = itemAt(position);
        // convertView is not passed on; the callback supplies every view.
        return item.row < 0 ? callback.getHeaderView(item.section) : callback.getRowView(item);
    }
}
