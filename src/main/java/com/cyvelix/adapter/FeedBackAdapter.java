/*
 * Binds each ticket row from the Requester at that position, reusing the recycled view or
 * inflating the SDK layout found by name. Read state comes from the KF5SDKtoHelper, and the host's
 * text styling comes from the optional LookFeedBackAdapterUIConfig given at construction.
 */
package com.cyvelix.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.config.LookFeedBackAdapterUIConfig;
import com.cyvelix.db.KF5SDKtoHelper;
import com.cyvelix.model.Requester;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/** The user's tickets: title, last update and state; a ticket changed since it was last read shows in bold. */
public class FeedBackAdapter extends ListBaseAdapter<Requester> {
    private final Activity activity;
    private final LookFeedBackAdapterUIConfig uiConfig;
    private final KF5SDKtoHelper helper;

    public FeedBackAdapter(List<Requester> list, Activity activity, LookFeedBackAdapterUIConfig uiConfig, KF5SDKtoHelper helper) {
        super(list);
        this.activity = activity;
        this.uiConfig = uiConfig;
        this.helper = helper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(ResourceIDFinder.getResLayoutID("kf5_look_feed_back_item"), parent, false);
        }
        Requester requester = list.get(position);
        TextView title = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_look_feed_back_item_title"));
        TextView date = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_look_feed_back_item_date"));
        TextView status = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_look_feed_back_item_status"));
        title.setText(requester.getTitle());
        date.setText(requester.getUpdatedAt());
        status.setText(requester.getStatus());
        // isRead gets the ticket id and its current update time, so the title is bold whenever the
        // helper answers false for that pair. The typeface is set both ways so that a recycled
        // bold row is undone.
        title.setTypeface(null, helper.isRead(requester.getId(), requester.getUpdatedAt()) ? Typeface.NORMAL : Typeface.BOLD);
        // With no config, or with the flag off, the layout's own sizes and colours stay. Sizes go
        // through setTextSize, which reads them as sp.
        if (uiConfig != null && uiConfig.isUseUserFieldUIParams()) {
            title.setTextSize(uiConfig.getTvTitleTextSize());
            title.setTextColor(uiConfig.getTvTitleTextColor());
            date.setTextSize(uiConfig.getTvDateTextSize());
            date.setTextColor(uiConfig.getTvDateTextColor());
            status.setTextSize(uiConfig.getTvStatusTextSize());
            status.setTextColor(uiConfig.getTvStatusTextColor());
        }
        return convertView;
    }
}
