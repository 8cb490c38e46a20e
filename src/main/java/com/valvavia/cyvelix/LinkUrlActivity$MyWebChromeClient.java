package com.valvavia.cyvelix;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Closes the loading dialog once the page has loaded. */
class LinkUrlActivity$MyWebChromeClient extends WebChromeClient {
    final LinkUrlActivity linkUrlActivity;

    LinkUrlActivity$MyWebChromeClient(LinkUrlActivity linkUrlActivity) {
        this.linkUrlActivity = linkUrlActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            linkUrlActivity.closeDialog();
        }
    }
}
