/*
 * Fills the platform two-line list row with each field's name and value, reusing the recycled
 * view.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.OrderAttributeAdapterUIConfig;
import com.cyvelix.model.UserField;

import java.util.List;

/** Ticket attributes: label over value, coloured by the registered OrderAttributeAdapterUIConfig. */
public class UserFieldAdapter extends ListBaseAdapter<UserField> {
    private final Context context;

    public UserFieldAdapter(List<UserField> list, Context context) {
        super(list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(android.R.id.text1);
        TextView value = (TextView) convertView.findViewById(android.R.id.text2);
        label.setText(list.get(position).getName());
        value.setText(list.get(position).getValue());
        // Read on every bind, so a config registered after the list was shown takes effect as rows
        // are next bound.
        OrderAttributeAdapterUIConfig config = CYVELIXActivityUIManager.getOrderAttributeAdapterUIConfig();
        if (config != null) {
            // A colour of 0 is read as unset and leaves the layout's colour; any other value, such
            // as 0xFF000000 for opaque black, is applied.
            if (config.getTvLabelTextColor() != 0) label.setTextColor(config.getTvLabelTextColor());
            if (config.getTvValueTextColor() != 0) value.setTextColor(config.getTvValueTextColor());
        }
        return convertView;
    }
}
