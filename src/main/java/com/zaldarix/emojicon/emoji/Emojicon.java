/*
 * Holds one panel key (its icon resource, char and text) and round-trips it through a Parcel in
 * the fixed order icon, value, emoji.
 */
package com.zaldarix.emojicon.emoji;

import android.os.Parcel;
import android.os.Parcelable;

/** One key of the emoji panel: its text, or a drawable (icon) for a key without text. */
public class Emojicon implements Parcelable {
    /**
     * 0 means no icon, and BaseEmojiAdapter then shows the text instead.
     */
    private int icon;
    private char value;
    private String emoji;

    public Emojicon(int icon, char value, String emoji) {
        this.icon = icon;
        this.value = value;
        this.emoji = emoji;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        // The char is widened to an int here and narrowed back in createFromParcel; the read order
        // must match this write order.
        dest.writeInt(value);
        dest.writeString(emoji);
    }

    public static final Creator<Emojicon> CREATOR = new Creator<Emojicon>() {
        @Override
        public Emojicon createFromParcel(Parcel in) {
            return new Emojicon(in.readInt(), (char) in.readInt(), in.readString());
        }

        @Override
        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };
}
