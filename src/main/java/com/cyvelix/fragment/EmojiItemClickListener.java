/*
 * Turns a tap on an emoji grid cell into a call on the fragment's clickCallBack: the delete key
 * goes to onEmojiconBackspaceClicked, and any other emoji goes to onEmojiconClicked.
 */
package com.cyvelix.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zaldarix.emojicon.emoji.Emojicon;

class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    final EmojiFragment emojiFragment;

    EmojiItemClickListener(EmojiFragment emojiFragment) {
        this.emojiFragment = emojiFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The cast relies on the grid's adapter returning Emojicon items.
            Emojicon item = (Emojicon) parent.getItemAtPosition(position);
            if (emojiFragment.clickCallBack != null) {
                // TextUtils.equals accepts null, so an item with no emoji text goes to
                // onEmojiconClicked.
                if (TextUtils.equals("delete", item.getEmoji())) {
                    emojiFragment.clickCallBack.onEmojiconBackspaceClicked(view);
                } else {
                    emojiFragment.clickCallBack.onEmojiconClicked(item);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a failed cast, is printed and swallowed, and the tap then
            // does nothing.
            e.printStackTrace();
        }
    }
}
