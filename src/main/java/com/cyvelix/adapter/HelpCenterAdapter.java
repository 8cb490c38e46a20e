/*
 * Shows each item's value as the row text in the platform's one-line list row, reusing the
 * recycled view when there is one.
 */
package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.config.HelpCenterActivityUIConfig;
import com.cyvelix.model.HelpCenterItem;

import java.util.List;

/** Help-centre forums or posts, one title a row. */
public class HelpCenterAdapter extends ListBaseAdapter<HelpCenterItem> {
    private final Activity activity;

    public HelpCenterAdapter(List<HelpCenterItem> list, Activity activity, HelpCenterActivityUIConfig uiConfig) {
        super(list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform layout holds a single TextView with id text1, which the next line
            // fills.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getValue());
        return convertView;
    }
}
