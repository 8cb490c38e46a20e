package com.cyvelix.api;

import android.view.View;

import com.zaldarix.emojicon.emoji.Emojicon;

/** The host of the emoji panel: an emoji was tapped, or the delete key. */
public interface EmojiFragmentClickCallBack {
    void onEmojiconClicked(Emojicon emojicon);

    void onEmojiconBackspaceClicked(View view);
}
