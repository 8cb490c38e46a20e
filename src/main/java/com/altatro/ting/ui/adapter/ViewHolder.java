/*
 * Inflates a row once, stores itself as the row's tag and caches each child view it looks up by
 * id, so rebinding a recycled row needs no new view search. CommonAdapter gets it through get and
 * returns convertView as the row.
 */
package com.altatro.ting.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row's views, found once and kept in the row's tag.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    final View convertView;

    ViewHolder(Context context, ViewGroup parent, int layout) {
        convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        convertView.setTag(this);
    }

    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layout) {
        // A recycled view must have been made by this class, or its tag is not a ViewHolder.
        return convertView == null ? new ViewHolder(context, parent, layout) : (ViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // An id missing from the row caches null, so it is searched again on every call.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    /**
     * The setters return this so calls can be chained.
     */
    public ViewHolder setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public ViewHolder setImageResource(int id, int resource) {
        ((ImageView) getView(id)).setImageResource(resource);
        return this;
    }
}
