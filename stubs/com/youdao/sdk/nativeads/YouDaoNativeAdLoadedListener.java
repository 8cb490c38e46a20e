/*
 * Stand-in for the Youdao native ads SDK, which is not served. It serves no ad: an ad placer
 * never loads one, so every position stays an ordinary item.
 */
package com.youdao.sdk.nativeads;

public interface YouDaoNativeAdLoadedListener {
    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
