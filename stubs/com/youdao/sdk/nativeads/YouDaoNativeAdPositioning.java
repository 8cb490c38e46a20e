/*
 * Stand-in for the Youdao native ads SDK, which is not served. It serves no ad: an ad placer
 * never loads one, so every position stays an ordinary item.
 */
package com.youdao.sdk.nativeads;

public class YouDaoNativeAdPositioning {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder addFixedPosition(int position) {
            return this;
        }

        public YouDaoNativeAdPositioning build() {
            return new YouDaoNativeAdPositioning();
        }
    }
}
