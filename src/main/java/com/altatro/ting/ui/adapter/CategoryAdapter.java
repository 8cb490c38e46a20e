/*
 * Lists the categories array of its TagFragment as plain text rows. The adapter keeps its own
 * reference to that array and swaps it for the fragment's current one only inside
 * notifyDataSetChanged, so the counts and rows follow a new load only after that call.
 */
package com.altatro.ting.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.io.model.TingCategoryModel;
import com.altatro.ting.ui.fragment.TagFragment;

/**
 * The tags tab's categories, one row each: the fragment's categories as of the last notify, since
 * each load puts a new array there.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final TagFragment fragment;
    private TingCategoryModel[] categories;

    public CategoryAdapter(Context context, TagFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.categories = fragment.categories;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rereading before the notify keeps getCount and getView on the same array while the list
        // redraws.
        categories = fragment.categories;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Object getItem(int position) {
        return categories[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false);
        ((TextView) view).setText(categories[position].title);
        return view;
    }
}
