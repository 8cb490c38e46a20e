/*
 * Loads a ticket's attribute fields from the server and shows them in a list, under a title bar
 * that can be restyled. onCreate inflates the layout looked up by name, reads the ticket id from
 * the intent, then calls initWidget. initWidget finds each view by resource name and starts the
 * request, and setViewInitialData then applies the styling. sendRequest shows a loading dialog.
 * Its callback switches to the UI thread, closes the dialog and appends the parsed fields to the
 * list that backs the adapter.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.UserFieldAdapter;
import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.OrderAttributeActivityUIConfig;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.model.UserField;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.ModelManager;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrderAttributeActivity extends BaseActivity implements View.OnClickListener {

    private static final String LAYOUT_NAME = "kf5_activity_order_attribute";

    private ImageView backImg;
    private RelativeLayout topLayout;
    private TextView tvTitle;
    private ListView listview;
    private String ticketId;
    /**
     * Backing data of the adapter: onSuccess appends to this same instance and then calls
     * notifyDataSetChanged.
     */
    List<UserField> list;
    UserFieldAdapter adapter;
    private OrderAttributeActivityUIConfig uiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at run time, and only an id greater than zero counts as
        // found.
        int layoutId = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        if (layoutId > 0) {
            setContentView(layoutId);
            // ticketId and uiConfig must be set before initWidget, because initWidget ends by
            // calling sendRequest, which sends ticketId.
            ticketId = getIntent().getStringExtra("ticket_id");
            uiConfig = CYVELIXActivityUIManager.getOrderAttributeActivityUIConfig();
            initWidget();
            setViewInitialData();
        } else {
            // Without the layout nothing else is set up: no views, no ticket id and no request.
            Utils.showMessageToast(activity, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    private void setViewInitialData() {
        try {
            // When the title is visible, a non-empty configured text replaces the layout's text
            // and an empty one keeps it. When it is hidden, INVISIBLE keeps its space in the bar.
            if (uiConfig != null) {

                if (uiConfig.isTvTitleVisible()) {
                    if (!TextUtils.isEmpty(uiConfig.getTvTitleContent())) {
                        tvTitle.setText(uiConfig.getTvTitleContent());
                    }
                } else {
                    tvTitle.setVisibility(View.INVISIBLE);
                }
            }
            // Each base-class setting is applied only when it differs from its default sentinel
            // (TITLEBAR_BG, 22, -1, 0). For example, a text size of 22 keeps the layout's size,
            // while 18 sets it to 18.
            if (kf5ActivityUiConfig != null) {
                if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                    topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
                }

                int topLayoutHeight = kf5ActivityUiConfig.getTopBarHeight();
                if (topLayoutHeight > 0) {
                    // The height is passed straight to the layout params, which take pixels, and
                    // the width always matches the parent.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topLayoutHeight);
                    topLayout.setLayoutParams(params);
                }

                if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
                    tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
                }

                if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
                    tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
                }

                if (kf5ActivityUiConfig.getBackImgSource() != 0) {
                    backImg.setImageResource(kf5ActivityUiConfig.getBackImgSource());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化组件
    private void initWidget() {
        String backImgResName = "kf5_activity_order_attr_return_img";
        // Views are resolved in a fixed order: back image, list, title, top layout. An id of 0
        // means the name was not found; the code shows a toast and returns, leaving later views
        // null and sending no request.
        int backImgId = ResourceIDFinder.getResIdID(backImgResName);
        if (backImgId == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, backImgResName, "ImageView");
            return;
        } else {
            // 返回键
            backImg = (ImageView) findViewById(backImgId);
            if (backImg != null) {
                backImg.setOnClickListener(this);
            }
        }

        String listViewResName = "kf5_activity_order_attr_list_view";
        int listViewId = ResourceIDFinder.getResIdID(listViewResName);
        if (listViewId == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, listViewResName, "ListView");
            return;
        } else {
            listview = (ListView) findViewById(listViewId);
            // Created before the request is sent, so the callback always has a list to append to.
            list = new ArrayList<>();
            adapter = new UserFieldAdapter(list, activity);
            listview.setAdapter(adapter);
        }
        String tvTitleResName = "kf5_activity_order_attr_title";
        int tvTitleID = ResourceIDFinder.getResIdID(tvTitleResName);
        if (tvTitleID == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, tvTitleResName, "TextView");
            return;
        } else {
            tvTitle = (TextView) findViewById(tvTitleID);
        }

        String topLayoutResName = "kf5_activity_order_attr_top_layout";
        int topLayoutID = ResourceIDFinder.getResIdID(topLayoutResName);

        if (topLayoutID == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, topLayoutResName, "RelativeLayout");
            return;
        } else {
            topLayout = (RelativeLayout) findViewById(topLayoutID);
        }
        // Reached only after all four views were found.
        sendRequest();

    }

    private void sendRequest() {
        // The dialog is closed in both the success and the failure callback.
        showDialog("正在加载...");
        HttpRequestManager.getInstance(activity)
                .sendGetTicketAttributeRequest(activity, ticketId, new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(final String result) {
                        // The view and adapter updates are posted to the UI thread, since Android
                        // requires views to be changed there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    closeDialog();
                                    JSONObject object = new JSONObject(result);
                                    // The "ticket_field" array is turned back into a JSON string,
                                    // which ModelManager parses into UserField objects. addAll
                                    // appends to the list and never clears it.
                                    list.addAll(ModelManager.getInstance().getUserFieldList(EntityBuilder.safeArray(object, "ticket_field").toString()));
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeDialog();
                                // The failure message is not shown; every failure gives the same
                                // network toast.
                                Utils.showToast(activity, "连接服务器失败，请检查你的网络");
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled, and it finishes the activity.
        if (v == backImg) {
            finish();
        }
    }
}
