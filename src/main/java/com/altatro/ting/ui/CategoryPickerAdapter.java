package com.altatro.ting.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altatro.dict.CategoryItem;
import com.altatro.dict.DictSyncManager;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.R;

import java.util.ArrayList;

/**
 * The categories to choose the default from. Tapping one makes it the default, tells the dialog's
 * listener and closes the dialog.
 */
public class CategoryPickerAdapter extends BaseAdapter {
    private final StudyCategorySetDefaultDialogFragment dialog;
    private final Activity activity;
    private final ArrayList<CategoryItem> categories;

    public CategoryPickerAdapter(StudyCategorySetDefaultDialogFragment dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
        categories = DictSyncManager.getCategories();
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
        final CategoryItem item = categories.get(position);
        ((TextView) convertView.findViewById(R.id.category_name)).setText(item.name
                + (item.isDefault ? activity.getString(R.string.cus_category_default_mark) : ""));
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JniApi.makeStudyCategoryItemDefault(JniApi.ptr_Customize(), item.id);
                if (dialog.listener != null) dialog.listener.onChanged(item.id);
                dialog.dismiss();
            }
        });
        return convertView;
    }
}
