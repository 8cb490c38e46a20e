/*
 * Fills emoji-panel cells: a recycled or new centered TextView gets either the key's icon as its
 * background or the key's emoji as its text.
 */
package com.zaldarix.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldarix.emojicon.emoji.Emojicon;

import java.util.List;

/** A page of the emoji panel: each cell shows its emoji, or its icon for a key without text. */
public class BaseEmojiAdapter extends ArrayAdapter<Emojicon> {

    public BaseEmojiAdapter(Context context, List<Emojicon> data) {
        // Resource id 0 is never inflated, because getView builds its own TextView.
        super(context, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(24);
        }
        Emojicon emojicon = getItem(position);
        // Each branch clears what the other one sets, so a recycled cell keeps no earlier key's
        // text or icon.
        if (emojicon.getIcon() != 0) {
            view.setText("");
            view.setBackgroundResource(emojicon.getIcon());
        } else {
            view.setText(emojicon.getEmoji());
            view.setBackgroundResource(0);
        }
        return view;
    }
}
