/*
 * Stand-in for the Youdao ad SDK, which is not served. It serves no ad; the options are kept.
 */
package com.youdao.sdk.common;

public class YouDaoAd {
    private static final YouDaoOptions options = new YouDaoOptions();

    public static YouDaoOptions getYouDaoOptions() {
        return options;
    }
}
