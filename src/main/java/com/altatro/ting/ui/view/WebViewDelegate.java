package com.altatro.ting.ui.view;

import android.webkit.WebView;

/**
 * What a page in ExProgressWebView tells its owner.
 */
public interface WebViewDelegate {
    void onPageFinished(WebView webView, String url);

    /** True when the owner handled the address, so the web view does not load it. */
    boolean shouldHandleUrl(WebView webView, String url);

    void onScrollOffset(float x, float y);
}
