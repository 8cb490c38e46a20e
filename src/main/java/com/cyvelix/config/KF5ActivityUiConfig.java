/*
 * Holds the host's screen settings as plain fields read through getters. Four of them (the top-bar
 * background and height and the two text sizes) can be changed through setters.
 */
package com.cyvelix.config;

import com.cyvelix.config.api.HttpRequestLoadingDialogCallBack;
import com.cyvelix.config.api.UserDefinedDialogCallBack;

/**
 * The host's look for the SDK screens. Each value starts at the one the screens treat as unset.
 */
public class KF5ActivityUiConfig {
    /**
     * Starts equal to TITLEBAR_BG, so an untouched config keeps the layout's top-bar background.
     */
    private int topBarBackground = ActivityUIConfigParamData.TITLEBAR_BG;
    private int topBarHeight = 0;
    private int tvTitleTextColor = -1;
    /**
     * This 22 and the right-view 20 below are the starting sizes, kept until the matching setter
     * runs.
     */
    private int tvTitleTextSize = 22;
    private int tvRightViewTextColorId = 0;
    private int tvRightViewTextSize = 20;
    private int tvRightViewBackgroundSoure = 0;
    private int backImgSource = 0;
    private int themeId = 0;
    /**
     * Both callbacks start null.
     */
    private HttpRequestLoadingDialogCallBack httpRequestLoadingDialogCallBack;
    private UserDefinedDialogCallBack userDefinedDialogCallBack;

    public void setTopBarBackground(int topBarBackground) {
        this.topBarBackground = topBarBackground;
    }

    public void setTopBarHeight(int topBarHeight) {
        this.topBarHeight = topBarHeight;
    }

    public void setTvTitleTextSize(int tvTitleTextSize) {
        this.tvTitleTextSize = tvTitleTextSize;
    }

    public void setTvRightViewTextSize(int tvRightViewTextSize) {
        this.tvRightViewTextSize = tvRightViewTextSize;
    }

    public int getTopBarBackground() {
        return topBarBackground;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    public int getTvTitleTextColor() {
        return tvTitleTextColor;
    }

    public int getTvTitleTextSize() {
        return tvTitleTextSize;
    }

    public int getTvRightViewTextColorId() {
        return tvRightViewTextColorId;
    }

    public int getTvRightViewTextSize() {
        return tvRightViewTextSize;
    }

    public int getTvRightViewBackgroundSoure() {
        return tvRightViewBackgroundSoure;
    }

    public int getBackImgSource() {
        return backImgSource;
    }

    public int getThemeId() {
        return themeId;
    }

    public HttpRequestLoadingDialogCallBack getHttpRequestLoadingDialogCallBack() {
        return httpRequestLoadingDialogCallBack;
    }

    public UserDefinedDialogCallBack getUserDefinedDialogCallBack() {
        return userDefinedDialogCallBack;
    }
}
