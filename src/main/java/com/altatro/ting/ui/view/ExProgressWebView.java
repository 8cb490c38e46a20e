package com.altatro.ting.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A web view with a loading bar over its top edge; its owner (WebViewDelegate) sees finished
 * pages and may take over addresses, such as the pages' cmd:// links.
 */
public class ExProgressWebView extends FrameLayout {
    final WebView webView;
    final ProgressBar progressBar;
    WebViewDelegate delegate;
    boolean handleKeyBack;

    public ExProgressWebView(Context context) {
        this(context, null);
    }

    public ExProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // With back-key handling on, back goes back in the page history while there is one
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (handleKeyBack && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) webView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebViewDelegate(WebViewDelegate delegate) {
        this.delegate = delegate;
    }

    /** Sets the web view up for the activity: JavaScript on or off, and the cache mode (WebSettings.LOAD_*). */
    public void initWebView(Activity activity, boolean javaScript, int cacheMode) {
        webView.getSettings().setJavaScriptEnabled(javaScript);
        webView.getSettings().setCacheMode(cacheMode);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return delegate != null && delegate.shouldHandleUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (delegate != null) delegate.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(progress);
            }
        });
    }

    public void loadUrl(String url) {
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    public void setHandleKeyBackEnable(boolean enable) {
        handleKeyBack = enable;
    }
}
