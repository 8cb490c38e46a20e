package com.altatro.ting.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altatro.dict.CategoryItem;
import com.altatro.dict.DictSyncManager;
import com.altatro.ting.R;

import java.util.ArrayList;

/**
 * The study categories with their counts, the default one marked, and in word mode the word's
 * own category checked. notifyDataSetChanged reloads them.
 */
public class CategoryListAdapter extends BaseAdapter {
    private final Activity activity;
    private final StudyCategoryListActivity owner;
    private ArrayList<CategoryItem> categories;

    public CategoryListAdapter(Activity activity, StudyCategoryListActivity owner) {
        this.activity = activity;
        this.owner = owner;
        categories = DictSyncManager.getCategories();
    }

    @Override
    public void notifyDataSetChanged() {
        categories = DictSyncManager.getCategories();
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return categories.size();
    }

    public Object getItem(int position) {
        return categories.get(position);
    }

    public long getItemId(int position) {
        return categories.get(position).id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.dict_category_item, parent, false);
        }
        CategoryItem item = categories.get(position);
        boolean checked = owner.customizeItem != null && owner.customizeItem.categoryId == item.id;
        ((TextView) convertView.findViewById(R.id.category_name)).setText((checked ? "\u2713 " : "") + item.name
                + " (" + item.count() + ")" + (item.isDefault ? activity.getString(R.string.cus_category_default_mark) : ""));
        return convertView;
    }
}
