/*
 * Lists the posts of one help-centre forum whose id and title come from the launching Intent.
 * onCreate sets up the list and a loading dialog, and then loadPage fetches pages of 100 posts.
 * Each response is handled on the UI thread and appended to the list behind the adapter. While the
 * server reports a next page above 1, the next request is sent, so the dialog closes only after
 * the last page or on an error. Tapping a post opens HelpCenterTypeDetailsActivity with the post's
 * key as id and its value as title.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.adapter.HelpCenterAdapter;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The posts of help-centre forum "id" (titled "title"), every page of them; a post opens its page. */
public class HelpCenterTypeChildActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Owned by this activity and shared with the adapter that draws it; it only grows, as each
     * page's posts are appended.
     */
    private final List<HelpCenterItem> listItem = new ArrayList<HelpCenterItem>();
    private HelpCenterAdapter adapter;
    private View imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIDFinder.getResLayoutID("kf5_activity_help_center_child"));
        imgBack = findViewById(ResourceIDFinder.getResIdID("kf5_return_img"));
        imgBack.setOnClickListener(this);
        ((TextView) findViewById(ResourceIDFinder.getResIdID("kf5_title"))).setText(getIntent().getStringExtra("title"));
        ListView listview = (ListView) findViewById(ResourceIDFinder.getResIdID("kf5_help_center_listview"));
        adapter = new HelpCenterAdapter(listItem, activity, null);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        // The dialog stays up across the whole chain of page requests and is closed by whichever
        // response ends the chain.
        showDialog("正在加载...");
        loadPage(1);
    }

    private void loadPage(int page) {
        HttpRequestManager.getInstance(activity).sendGetForumPostsRequest(activity, getIntent().getStringExtra("id"), page, 100,
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(final String result) {
                        // The code does not assume the callback runs on the UI thread, so it posts
                        // every list and dialog change there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    // A body with an error key shows the server's message and
                                    // stops paging, and the posts already added stay in the list.
                                    if (json.has("error")) {
                                        closeDialog();
                                        Utils.showToast(activity, json.getString("message"));
                                        return;
                                    }
                                    listItem.addAll(ModelManager.getInstance().getHelpCenterItemList(json.getJSONArray("posts").toString()));
                                    adapter.notifyDataSetChanged();
                                    int nextPage = KFSDKEntityBuilder.safeInt(json, "next_page");
                                    // Example: for a forum of 250 posts, pages 1, 2 and 3 load if
                                    // the server reports next_page 2, then 3, then a value of 1 or
                                    // less.
                                    if (nextPage > 1) {
                                        loadPage(nextPage);
                                    } else {
                                        closeDialog();
                                    }
                                } catch (JSONException e) {
                                    // A body that cannot be parsed ends the paging quietly and
                                    // only closes the dialog.
                                    closeDialog();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position maps straight to an adapter item because this list adds no header rows.
        HelpCenterItem item = adapter.getItem(position);
        Intent intent = new Intent(activity, HelpCenterTypeDetailsActivity.class);
        intent.putExtra("id", item.getKey());
        intent.putExtra("title", item.getValue());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        }
    }
}
