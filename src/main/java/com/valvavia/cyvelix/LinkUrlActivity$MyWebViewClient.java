package com.valvavia.cyvelix;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkUrlActivity$MyWebViewClient extends WebViewClient {
    final LinkUrlActivity linkUrlActivity;

    LinkUrlActivity$MyWebViewClient( LinkUrlActivity linkUrlActivity) {
        this.linkUrlActivity = linkUrlActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        linkUrlActivity.showDialog("请稍后...");
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Closes the dialog so a failed load does not leave it on screen.
        linkUrlActivity.closeDialog();
    }
}
