/*
 * Feeds an expandable list with one group per tag in the public tags list and one child per
 * channel of that tag. Group rows show the tag title. Child rows show a channel's title, excerpt
 * and thumbnail, which Picasso loads. Callers fill tags directly and then notify, and ids and tap
 * handling come from PositionExpandableAdapter.
 */
package com.altatro.ting.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.io.model.TingChannelModel;
import com.altatro.ting.io.model.TingTagModel;
import com.altatro.ting.util.UrlUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's recommended tags, each a group of its channels.
 */
public class ChannelTagAdapter extends PositionExpandableAdapter {
    private final Context context;
    public List<TingTagModel> tags = new ArrayList<TingTagModel>();
    /** The list slot the server gave for an ad, -1 for none; the ad SDK fills it when it serves one. */
    int adPosition = -1;

    public ChannelTagAdapter(Context context) {
        this.context = context;
    }

    public void setAdPosition(String position) {
        // The server sends the slot as a string. Integer.parseInt throws NumberFormatException for
        // text that is not a whole number, and adPosition then keeps its old value.
        adPosition = Integer.parseInt(position);
    }

    @Override
    public int getGroupCount() {
        return tags.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        TingChannelModel[] channels = tags.get(groupPosition).channels;
        // A tag without a channel array counts as empty, so its group shows no children.
        return channels == null ? 0 : channels.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return tags.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return tags.get(groupPosition).channels[childPosition];
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_tag_group, parent, false);
        ((TextView) view.findViewById(R.id.tag_title)).setText(tags.get(groupPosition).title);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        // The same lookup getChild does, cast to the channel model so its fields can be read.
        TingChannelModel channel = (TingChannelModel) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.channel_title)).setText(channel.title);
        ((TextView) view.findViewById(R.id.channel_excerpt)).setText(channel.excerpt);
        ImageView image = (ImageView) view.findViewById(R.id.channel_image);
        // The thumbnail path goes through UrlUtils.format before loading, and the placeholder
        // shows while Picasso fetches it.
        if (!TextUtils.isEmpty(channel.image_url_thumbnail))
            Picasso.with(context).load(UrlUtils.format(channel.image_url_thumbnail)).placeholder(R.drawable.image_placeholder).into(image);
        return view;
    }
}
