/*
 * Stand-in for the Youdao ad SDK's options (see YouDaoAd).
 */
package com.youdao.sdk.common;

public class YouDaoOptions {
    /** No ad is served, so there is no network or position use to switch. */
    public void setWifiEnabled(boolean enabled) {
    }

    public void setPositionEnabled(boolean enabled) {
    }
}
