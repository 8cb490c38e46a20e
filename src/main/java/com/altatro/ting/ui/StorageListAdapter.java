package com.altatro.ting.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/** The storage roots SwitchLocalStorageActivity offers, the one in use checked. */
class StorageListAdapter extends BaseAdapter {
    final SwitchLocalStorageActivity owner;

    StorageListAdapter(SwitchLocalStorageActivity activity) {
        owner = activity;
    }

    @Override
    public int getCount() {
        return owner.storagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.storagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(owner)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(owner.storageLabels.get(position));
        view.setChecked(owner.storagePaths.get(position).equals(owner.currentPath));
        return view;
    }
}
