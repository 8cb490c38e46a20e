/*
 * Stand-in for the Youdao ad SDK's options (see YouDaoAd).
 */
package com.youdao.sdk.common;

public class YouDaoOptions {
    private boolean wifiEnabled = true;
    private boolean positionEnabled = true;

    public void setWifiEnabled(boolean enabled) {
        wifiEnabled = enabled;
    }

    public void setPositionEnabled(boolean enabled) {
        positionEnabled = enabled;
    }
}
