package com.cyvelix.config;

/** The values the UI configs start from; a config value equal to one of these means "keep the layout's own". */
public class ActivityUIConfigParamData {
    public static final int TITLEBAR_BG = 0;
}
