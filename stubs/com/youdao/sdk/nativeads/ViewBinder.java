/*
 * Stand-in for the Youdao native ads SDK, which is not served. It serves no ad: an ad placer
 * never loads one, so every position stays an ordinary item.
 */
package com.youdao.sdk.nativeads;

public class ViewBinder {
    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
