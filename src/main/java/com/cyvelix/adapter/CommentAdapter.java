/*
 * Builds each conversation row by reusing the recycled view or inflating the SDK's row layout,
 * whose ids ResourceIDFinder looks up by name. It then sets every field from the Comment at that
 * position. Each field is set on every call, so a recycled row keeps nothing from the comment it
 * showed before.
 */
package com.cyvelix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.utils.ResourceIDFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** A ticket's conversation: author, time, text, attached images and, for the user's own replies, their sending state. */
public class CommentAdapter extends ListBaseAdapter<Comment> {
    private final Activity activity;

    public CommentAdapter(List<Comment> list, Activity activity) {
        super(list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(ResourceIDFinder.getResLayoutID("kf5_feed_back_detail_item"), parent, false);
        }
        Comment comment = list.get(position);
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_detail_item_author"))).setText(comment.getAuthor());
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_detail_item_time"))).setText(comment.getCreatedAt());
        ((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_detail_item_content"))).setText(comment.getContent());
        TextView status = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_detail_item_status"));
        // Hidden only for SUCCESS; any other state shows the line.
        status.setVisibility(comment.getMessageStatu() == MessageStatu.SUCCESS ? View.GONE : View.VISIBLE);
        // FAILED reads as "send failed, long-press to resend"; every other unsent state reads as
        // "sending".
        status.setText(comment.getMessageStatu() == MessageStatu.FAILED ? "发送失败，长按重发" : "正在发送...");
        LinearLayout images = (LinearLayout) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_detail_item_images"));
        // Clears the images a recycled row still holds from its earlier comment.
        images.removeAllViews();
        // 64 dp in pixels: at density 2.0 each thumbnail is a 128 px square.
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
        for (Attachment attachment : comment.getList()) {
            // Attachments with no URL are skipped, so no empty box is added.
            if (attachment.getUrl() == null || attachment.getUrl().isEmpty()) continue;
            ImageView image = new ImageView(activity);
            images.addView(image, new LinearLayout.LayoutParams(size, size));
            ImageLoader.getInstance().displayImage(attachment.getUrl(), image);
        }
        return convertView;
    }
}
