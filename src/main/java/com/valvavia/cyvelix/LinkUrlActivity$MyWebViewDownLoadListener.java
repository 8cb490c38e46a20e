package com.valvavia.cyvelix;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** Hands a download link to the system, which picks an app for it. */
class LinkUrlActivity$MyWebViewDownLoadListener implements DownloadListener {
    final LinkUrlActivity linkUrlActivity;

    LinkUrlActivity$MyWebViewDownLoadListener(LinkUrlActivity linkUrlActivity) {
        this.linkUrlActivity = linkUrlActivity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        linkUrlActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
