/*
 * Shows tag groups in an expandable list. titles and groups are parallel lists: the title at an
 * index heads the tag array at the same index. Group rows show a title, and child rows show a tag
 * title and open that tag through Navigator when tapped.
 */
package com.altatro.ting.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.io.model.TingTagModel;
import com.altatro.ting.util.Navigator;

import java.util.List;

/**
 * The tags tab's tag groups: each title over its tags; a tap on a tag opens it.
 */
public class TagGroupAdapter extends PositionExpandableAdapter {
    private final Context context;
    private final List<String> titles;
    private final List<TingTagModel[]> groups;

    public TagGroupAdapter(Context context, List<String> titles, List<TingTagModel[]> groups) {
        this.context = context;
        this.titles = titles;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groups must have an array at every index that titles has.
        return groups.get(groupPosition).length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition)[childPosition];
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_tag_group, parent, false);
        ((TextView) view).setText(titles.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false);
        final TingTagModel tag = groups.get(groupPosition)[childPosition];
        ((TextView) view).setText(tag.title);
        // The listener is set again each time a row is bound. It replaces the one from the row's
        // last use, so a recycled row opens its current tag.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the adapter's context to be an Activity; any other Context throws
                // ClassCastException on tap.
                Navigator.openTag((Activity) context, tag);
            }
        });
        return view;
    }
}
