package com.cyvelix.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Pauses and resumes the SDK's image loading, e.g. while a list flings. */
public class ImageLoaderManager {
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public void pauseDisplayImage() {
        ImageLoader.getInstance().pause();
    }

    public void resumeDisplayImage() {
        ImageLoader.getInstance().resume();
    }
}
