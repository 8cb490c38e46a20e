/*
 * Stand-in for the Youdao native ads SDK, which is not served. It serves no ad: an ad placer
 * never loads one, so every position stays an ordinary item.
 */
package com.youdao.sdk.nativeads;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset { TITLE, TEXT, MAIN_IMAGE, CALL_TO_ACTION_TEXT }

    public static class Builder {
        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
