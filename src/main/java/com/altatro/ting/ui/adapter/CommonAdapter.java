/*
 * Base for simple list adapters, whose subclasses implement convert to fill a row from one item.
 * getView gets a ViewHolder for the row, reusing the one stored in a recycled view, and passes it
 * with the item so convert can set text and images by view id.
 */
package com.altatro.ting.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items, each bound to a row of one layout by convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> items;
    private final int layout;

    public CommonAdapter(Context context, List<T> items, int layout) {
        this.context = context;
        // The caller's list is kept, not copied, so changes to it show after notifyDataSetChanged.
        this.items = items;
        this.layout = layout;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layout);
        // A recycled row still shows its last item, so convert must set every view it uses.
        convert(holder, getItem(position), position);
        return holder.convertView;
    }
}
