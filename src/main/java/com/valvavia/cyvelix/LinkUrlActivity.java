/*
 * Shows the web page whose address arrives as the "url" intent extra, inside a WebView under a top
 * bar with a title and a back image. onCreate finds the layout by name, opens a loading dialog,
 * binds the views and starts loading the page, then styles the top bar from the optional UI
 * config. The three nested callbacks each hold the activity so they can drive that dialog: link
 * clicks reopen it, while load errors and full progress close it. Downloads are handed off as view
 * intents. The back key walks the WebView history before it finishes the screen.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;

public class LinkUrlActivity extends BaseActivity implements View.OnClickListener {

    private static final String LAYOUT_NAME = "kf5_activity_link_url";
    private WebView webview;
    private String url;
    private ImageView imgBack;
    private TextView tvTitle;
    private RelativeLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int resLayoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        // The resource finder reports a missing layout as a value that is not positive; in that
        // case only the toast runs, and no view or url field is set.
        if (resLayoutID > 0) {
            setContentView(resLayoutID);
            url = getIntent().getStringExtra("url");
            // The dialog is opened before initWidgets calls loadUrl, so it is already showing when
            // the page starts; MyWebChromeClient or MyWebViewClient later closes it.
            showDialog("正在加载...");
            initWidgets();
            // This must run after initWidgets, because it styles the topLayout, tvTitle and
            // imgBack fields that initWidgets fills in.
            setViewInitialData();
        } else {
            Toast.makeText(this, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
        }
    }

    // Stops at the first view that is missing from the layout.
    private void initWidgets() {
        int resIdID = ResourceIDFinder.getResIdID("kf5_return_img");
        if (resIdID == 0) {
            Utils.showIDToast(this, LAYOUT_NAME, "kf5_return_img", "ImageView");
            return;
        } else {
            imgBack = (ImageView) findViewById(resIdID);
            imgBack.setOnClickListener(this);
        }
        resIdID = ResourceIDFinder.getResIdID("kf5_top_layout");
        if (resIdID == 0) {
            Utils.showIDToast(this, LAYOUT_NAME, "kf5_top_layout", "RelativeLayout");
            return;
        } else {
            topLayout = (RelativeLayout) findViewById(resIdID);
        }
        resIdID = ResourceIDFinder.getResIdID("kf5_title");
        if (resIdID == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_title", "TextView");
            return;
        } else {
            tvTitle = (TextView) findViewById(resIdID);
        }
        resIdID = ResourceIDFinder.getResIdID("kf5_webview");
        if (resIdID == 0) {
            Utils.showIDToast(this, LAYOUT_NAME, "kf5_webview", "WebView");
        } else {
            webview = (WebView) findViewById(resIdID);
            webview.setHorizontalScrollBarEnabled(false);
            webview.setVerticalScrollBarEnabled(false);
            WebSettings ws = webview.getSettings();
            ws.setBuiltInZoomControls(false);
            ws.setDomStorageEnabled(true);
            ws.setDatabaseEnabled(true);
            ws.setLoadsImagesAutomatically(true);
            ws.setPluginState(WebSettings.PluginState.ON);
            // Each callback receives this activity so it can open or close the loading dialog on
            // it.
            webview.setWebViewClient(new MyWebViewClient(this));
            webview.setWebChromeClient(new MyWebChromeClient(this));
            webview.setDownloadListener(new MyWebViewDownLoadListener(this));
            webview.loadUrl(url);
        }
    }

    private void setViewInitialData() {
        if (null != kf5ActivityUiConfig) {
            // Each config value is applied only when it differs from its default: TITLEBAR_BG for
            // the background, -1 for the title colour, 22 for the title size and 0 for the back
            // image. For example, a configured size of 22 leaves the layout's own text size in
            // place.
            if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
            }
            int topBarHeight = kf5ActivityUiConfig.getTopBarHeight();
            // A positive height replaces the bar's layout params with full-width LinearLayout
            // params of that height in pixels; zero or a negative value keeps the layout's height.
            if (topBarHeight > 0)
                topLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight));
            if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
                tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
            }
            if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
                tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
            }
            if (kf5ActivityUiConfig.getBackImgSource() != 0)
                imgBack.setBackgroundResource(kf5ActivityUiConfig.getBackImgSource());
        }
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view registered with this listener.
        if (v == imgBack) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With page history, back goes one page back and returns false, which reports the key as
        // unhandled. Without history, back finishes the activity and consumes the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!webview.canGoBack()) {
                    finish();
                    return true;
                } else {
                    webview.goBack();
                }
                break;
            default:
                break;
        }
        return false;
    }

    static class MyWebViewClient extends WebViewClient {
        final LinkUrlActivity linkUrlActivity;

        MyWebViewClient(LinkUrlActivity linkUrlActivity) {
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
            // Closing the dialog on an error keeps a failed load from leaving it open, alongside
            // the 100% progress path.
            super.onReceivedError(view, errorCode, description, failingUrl);
            linkUrlActivity.closeDialog();
        }
    }

    /** Closes the loading dialog once the page has loaded. */
    static class MyWebChromeClient extends WebChromeClient {
        final LinkUrlActivity linkUrlActivity;

        MyWebChromeClient(LinkUrlActivity linkUrlActivity) {
            this.linkUrlActivity = linkUrlActivity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100, so the dialog closes only once a load is complete.
            if (newProgress == 100) {
                linkUrlActivity.closeDialog();
            }
        }
    }

    /** Hands a download link to the system, which picks an app for it. */
    static class MyWebViewDownLoadListener implements DownloadListener {
        final LinkUrlActivity linkUrlActivity;

        MyWebViewDownLoadListener(LinkUrlActivity linkUrlActivity) {
            this.linkUrlActivity = linkUrlActivity;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only the url is passed on. The system chooses an app for it from the ACTION_VIEW
            // intent, and the user agent, mime type and length are not passed.
            linkUrlActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
