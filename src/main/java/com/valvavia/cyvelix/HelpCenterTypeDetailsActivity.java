/*
 * Shows one help-centre post. The title from the Intent appears at once; the post is then fetched
 * by its id, and its title and HTML content replace the screen's content on the UI thread. The
 * WebView's client sends every link the page tries to follow to LinkUrlActivity instead of loading
 * it in place. A loading dialog covers the request and is closed first on every outcome.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** The page of help-centre post "id": its title and text; links in it open in LinkUrlActivity. */
public class HelpCenterTypeDetailsActivity extends BaseActivity implements View.OnClickListener {
    private View imgBack;
    private TextView tvTitle;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIDFinder.getResLayoutID("kf5_activity_link_url"));
        imgBack = findViewById(ResourceIDFinder.getResIdID("kf5_return_img"));
        imgBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(ResourceIDFinder.getResIdID("kf5_title"));
        // Set before the request, so the header is not empty while the post loads.
        tvTitle.setText(getIntent().getStringExtra("title"));
        webview = (WebView) findViewById(ResourceIDFinder.getResIdID("kf5_webview"));
        // Returning true stops the WebView from navigating itself, so the post stays on screen
        // while the link opens elsewhere.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                startActivity(new Intent(activity, LinkUrlActivity.class).putExtra("url", url));
                return true;
            }
        });
        showDialog("正在加载...");
        HttpRequestManager.getInstance(activity).sendGetPostDetailRequest(activity, getIntent().getStringExtra("id"), new HttpRequestCallBack() {
            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closing the dialog before parsing means that neither an error body nor a
                        // parse failure can leave it open.
                        closeDialog();
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.has("error")) {
                                Utils.showToast(activity, json.getString("message"));
                                return;
                            }
                            // A missing post, title or content key throws and ends in the
                            // parse-failure toast.
                            JSONObject post = json.getJSONObject("post");
                            tvTitle.setText(post.getString("title"));
                            // The base URL is the help-desk address plus a trailing slash, so
                            // relative links and images in the content resolve against the help
                            // desk; the HTML is decoded as UTF-8.
                            webview.loadDataWithBaseURL(SDKPreference.getHelpDeskUrl(activity) + "/", post.getString("content"),
                                    "text/html", "utf-8", null);
                        } catch (JSONException e) {
                            Utils.showToast(activity, "数据解析失败");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                        Utils.showToast(activity, "连接服务器失败，请检查你的网络");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        }
    }
}
