package com.altatro.ting.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.io.model.TingCategoryModel;

/**
 * The tags tab's categories, one row each.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final TingCategoryModel[] categories;

    public CategoryAdapter(Context context, TingCategoryModel[] categories) {
        this.context = context;
        this.categories = categories;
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
