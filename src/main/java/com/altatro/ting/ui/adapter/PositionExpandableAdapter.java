package com.altatro.ting.ui.adapter;

import android.widget.BaseExpandableListAdapter;

/** An expandable list whose groups and children are known by their positions and can all be tapped. */
public abstract class PositionExpandableAdapter extends BaseExpandableListAdapter {
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
