/*
 * Feeds an expandable list with a grouped word list taken from DictSyncManager.loadList. loadList
 * only stores the query; it and every later notifyDataSetChanged rerun that query and replace
 * groups and children before the list redraws, so callers refresh the rows just by notifying.
 * Until the first loadList the adapter holds no groups. Group headers show the label and its row
 * count, and child rows show the entry's title with its note beneath.
 */
package com.altatro.dict;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.ui.adapter.PositionExpandableAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A loaded word list in groups. expandedGroups follows the list view's expand and collapse.
 */
public class CustomizeListAdapter extends PositionExpandableAdapter {
    /**
     * The keys are group positions, not labels, so after a reload changes the groups an entry
     * refers to whichever group now sits at that position.
     */
    public HashMap<Integer, Boolean> expandedGroups = new HashMap<Integer, Boolean>();
    private final Context context;
    private ArrayList<String> groups = new ArrayList<String>();
    private ArrayList<ArrayList<CustomizeListItem>> children = new ArrayList<ArrayList<CustomizeListItem>>();
    /**
     * False until the first loadList, so notifyDataSetChanged never queries with unset parameters.
     */
    private boolean loaded;
    private int kind;
    private int order;
    private long categoryId;
    private String key;

    public CustomizeListAdapter(Context context) {
        this.context = context;
    }

    /** See DictSyncManager.loadList; categoryId -1 is the whole study list. */
    public void loadList(int kind, int order, long categoryId, String key) {
        this.kind = kind;
        this.order = order;
        this.categoryId = categoryId;
        this.key = key;
        loaded = true;
        notifyDataSetChanged();
    }

    /** Reloads the list last loaded, so the rows follow the word library, then redraws. */
    @Override
    public void notifyDataSetChanged() {
        if (loaded) {
            // The database query runs on the calling thread each time the adapter is notified.
            // groups and children come from one LinkedHashMap, which keeps insertion order, so
            // index i in both is the same group.
            java.util.LinkedHashMap<String, ArrayList<CustomizeListItem>> list = DictSyncManager.loadList(kind, order, categoryId, key);
            groups = new ArrayList<String>(list.keySet());
            children = new ArrayList<ArrayList<CustomizeListItem>>(list.values());
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the children list counts as an empty group instead of throwing.
        return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header view is reused when the list passes one. The title is the label plus
        // the row count: three rows under label L show "L (3)".
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dict_customize_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.cus_group_title)).setText(
                groups.get(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dict_customize_item, parent, false);
        }
        CustomizeListItem item = (CustomizeListItem) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.cus_item_word)).setText(item.idx.getTitle());
        TextView note = (TextView) convertView.findViewById(R.id.cus_item_note);
        // The preference is read on every row bind and defaults to true, so notes show unless the
        // user turned them off.
        boolean show = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tool_general_showexp", true);
        note.setText(item.note);
        // The note is shown only when the preference is on and the note is non-empty; otherwise
        // GONE removes its space too.
        note.setVisibility(show && !TextUtils.isEmpty(item.note) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Only records the state; the entry stays until a collapse of the same position overwrites
        // it.
        expandedGroups.put(groupPosition, true);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        expandedGroups.put(groupPosition, false);
    }
}
