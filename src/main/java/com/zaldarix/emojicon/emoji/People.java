package com.zaldarix.emojicon.emoji;

/** The panel's emoji: the 80 Unicode emoticons (U+1F600-1F64F) and 20 people (U+1F466-1F479). */
public class People {
    public static final Emojicon[] DATA = new Emojicon[100];

    static {
        for (int i = 0; i < DATA.length; i++) {
            String emoji = new String(Character.toChars(i < 80 ? 0x1F600 + i : 0x1F466 + i - 80));
            DATA[i] = new Emojicon(0, emoji.charAt(0), emoji);
        }
    }
}
