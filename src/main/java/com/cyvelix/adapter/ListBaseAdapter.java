package com.cyvelix.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/** An adapter over a list the screen owns: one row per item, the position as its id. */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected final List<T> list;

    protected ListBaseAdapter(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
