package com.altatro.ting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altatro.ting.ui.view.ExProgressWebView;
import com.altatro.ting.ui.view.WebViewDelegate;
import com.altatro.ting.util.UrlUtils;

/**
 * A web page of the app's site (statistics, an ad's page), for the signed-in user; the page's
 * title is the screen's.
 */
public class CommonWebViewActivity extends BaseActivity {
    ExProgressWebView webView;

    public static void start(String url, Activity from) {
        from.startActivity(new Intent(from, CommonWebViewActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new ExProgressWebView(this);
        setContentView(webView);
        setupActivity();
        webView.setWebViewDelegate(new WebViewDelegate() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (view.getTitle() != null) setActionBarTitle(view.getTitle());
            }

            @Override
            public boolean shouldHandleUrl(WebView view, String url) {
                return false;
            }

            @Override
            public void onScrollOffset(float x, float y) {
            }
        });
        webView.initWebView(this, true, WebSettings.LOAD_DEFAULT);
        webView.loadUrl(UrlUtils.signUrl(getIntent().getStringExtra("url")));
    }
}
