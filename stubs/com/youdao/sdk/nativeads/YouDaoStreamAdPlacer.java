/*
 * Stand-in for the Youdao native ads SDK, which is not served. It serves no ad: an ad placer
 * never loads one, so every position stays an ordinary item.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;

public class YouDaoStreamAdPlacer {
    public YouDaoStreamAdPlacer(Context context, YouDaoNativeAdPositioning positioning) {
    }

    public void setItemCount(int itemCount) {
    }

    /** With no ad loaded the count is the items' own. */
    public int getAdjustedCount(int originalCount) {
        return originalCount;
    }

    public void registerAdRenderer(YouDaoNativeAdRenderer renderer) {
    }

    public void setAdLoadedListener(YouDaoNativeAdLoadedListener listener) {
    }

    public void loadAds(String adUnitId, RequestParameters parameters) {
    }

    public void destroy() {
    }
}
