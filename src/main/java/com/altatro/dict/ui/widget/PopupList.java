package com.altatro.dict.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A drop-down list of labels under a button, remembering the selected one. An optional header view
 * above the list is its manage action.
 */
public class PopupList {
    private final Context context;
    private final ArrayList<String> items;
    private final PopupListener listener;
    private final LinearLayout content;
    private final ListView listView;
    private final PopupWindow popup;
    private int selectedIndex;

    public PopupList(Context context, ArrayList<String> items, int selectedIndex, PopupListener listener) {
        this.context = context;
        this.items = new ArrayList<String>(items);
        this.selectedIndex = selectedIndex;
        this.listener = listener;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupList.this.selectedIndex = position;
                popup.dismiss();
                PopupList.this.listener.onItemPicked(position, (int) id, PopupList.this.items.get(position));
            }
        });
        content.addView(listView);
        popup = new PopupWindow(content, 0, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
    }

    /** The view above the list; tapping it closes the popup and reports the manage action. */
    public void setHeaderView(View header) {
        content.addView(header, 0);
        header.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
                listener.onManageClicked(0);
            }
        });
    }

    /** The rows' adapter; null gives plain rows of the labels. */
    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter != null ? adapter
                : new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
    }

    public void show(View anchor, int width) {
        listView.setItemChecked(selectedIndex, true);
        popup.setWidth(width);
        popup.showAsDropDown(anchor);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Selects a row without a pick; the listener hears its label. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        listener.onItemPickedText(items.get(index));
    }

    public int getCount() {
        return items.size();
    }

    /** New labels; a selection past their end goes back to the first. */
    public void setItems(ArrayList<String> labels) {
        items.clear();
        items.addAll(labels);
        if (listView.getAdapter() instanceof BaseAdapter) ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        setSelectedIndex(selectedIndex < items.size() ? selectedIndex : 0);
    }
}
