/*
 * Builds an expandable list from parallel data: titles gives the groups, and group maps each group
 * position to the channel list or the article list to show under it. Group rows show the title and
 * child rows the model's title. All three lists are held by reference and read again at each call.
 */
package com.altatro.ting.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingBaseModel;
import com.altatro.ting.io.model.TingChannelModel;

import java.util.List;

/**
 * Search results: a channel group, when there are channels, before an article group.
 */
public class SearchResultAdapter extends PositionExpandableAdapter {
    private final Context context;
    private final List<String> titles;
    private final List<TingArticleModel> articles;
    private final List<TingChannelModel> channels;

    public SearchResultAdapter(Context context, List<String> titles, List<TingArticleModel> articles, List<TingChannelModel> channels) {
        this.context = context;
        this.titles = titles;
        this.articles = articles;
        this.channels = channels;
    }

    /**
     * With channels, position 0 is the channel group and every other position the articles. With
     * no channels, every position maps to articles. So titles ["Channels", "Articles"] with two
     * channels give two children under the first group and the articles under the second, while
     * titles ["Articles"] with no channels put the articles at position 0.
     */
    private List<? extends TingBaseModel> group(int groupPosition) {
        return groupPosition == 0 && !channels.isEmpty() ? channels : articles;
    }

    @Override
    public int getGroupCount() {
        // The group count comes from titles alone, so titles must hold exactly one entry per group
        // to show.
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return group(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return group(groupPosition).get(childPosition);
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
        ((TextView) view).setText(((TingBaseModel) getChild(groupPosition, childPosition)).title);
        return view;
    }
}
