package com.altatro.ting.io.model;

/**
 * A list row of a text and an icon.
 */
public class SimpleModel {
    private final String text;
    private final int imageResId;

    public SimpleModel(String text, int imageResId) {
        this.text = text;
        this.imageResId = imageResId;
    }

    public String getText() {
        return text;
    }

    public int getImageResId() {
        return imageResId;
    }
}
