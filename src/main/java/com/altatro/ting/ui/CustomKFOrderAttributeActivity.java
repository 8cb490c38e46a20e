/*
 * Shows the custom fields of one ticket, identified by the ticket_id extra, in a list. onCreate
 * takes the adapter's label and value colours from the theme and stores them on
 * CYVELIXActivityUIManager. It then calls initViews, which finds each view by resource name and,
 * once all are found, has loadAttributes fetch the fields. applyUiConfig then restyles the title
 * bar from the page config and the base activity's config. The fields list is shared by the
 * adapter and the request callback, which fills it and then notifies the adapter.
 */
package com.altatro.ting.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altatro.ting.R;
import com.cyvelix.adapter.UserFieldAdapter;
import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.KF5ActivityUiConfig;
import com.cyvelix.config.OrderAttributeActivityUIConfig;
import com.cyvelix.config.OrderAttributeAdapterUIConfig;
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

/**
 * 工单属性页面
 *
 */
public class CustomKFOrderAttributeActivity extends CustomKFBaseActivity implements View.OnClickListener {
    /** 工单属性页面布局 */
    private static final String ORDER_ATTRIBUTE_LAYOUT = "kf5_activity_order_attribute";
    /** 返回按钮 */
    private ImageView backImage;
    private ListView attributeListView;
    /**
     * Backing list handed to the UserFieldAdapter; the request callback appends to this same
     * instance.
     */
    List<UserField> fields;
    UserFieldAdapter adapter;

    private String ticketId;

    /** 界面配置项目 */
    private OrderAttributeActivityUIConfig uiConfig;
    /** 页面顶部标题栏 */
    private RelativeLayout topLayout;
    /** 中间标题 */
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.kf5_message_detail));
        setContentView(R.layout.kf5_eu_activity_order_attribute);
        // Read before initViews, since loadAttributes sends this id; a missing extra leaves it
        // null.
        this.ticketId = getIntent().getStringExtra("ticket_id");
        uiConfig = CYVELIXActivityUIManager.getOrderAttributeActivityUIConfig();
        OrderAttributeAdapterUIConfig adapterUIConfig = new OrderAttributeAdapterUIConfig();
        // The shared adapter config is stored on CYVELIXActivityUIManager before initViews creates
        // the UserFieldAdapter.
        int[] attrs = new int[]{R.attr.body_text_2};
        // Resolves body_text_2 from the subtitle style; a 0 result falls back to n_body_text_1 for
        // both label and value.
        TypedArray ta = getTheme().obtainStyledAttributes(R.style.ting_listitem_subtitle,attrs);
        int textBodyResId = ta.getResourceId(0, 0);
        ta.recycle();
        adapterUIConfig.setTvLabelTextColor(getResources()
                .getColor(textBodyResId!=0?textBodyResId:R.color.n_body_text_1));
        adapterUIConfig.setTvValueTextColor(getResources()
                .getColor(textBodyResId!=0?textBodyResId:R.color.n_body_text_1));
        CYVELIXActivityUIManager.setOrderAttributeAdapterUIConfig(adapterUIConfig);
        initViews();
        // Runs after initViews because it styles titleTv, topLayout and backImage, which are found
        // there.
        applyUiConfig();
    }

    /**
     * 应用UI配置项
     */
    private void applyUiConfig() {
        // Page-specific settings come from uiConfig; title bar settings come from the base
        // activity's config.
        KF5ActivityUiConfig activityUIConfig = super.uiConfig;
        try {
            if (uiConfig != null) {
                // A visible title takes the configured text only when it is non-empty; a hidden
                // title becomes INVISIBLE and keeps its space in the bar.
                if (uiConfig.isTvTitleVisible()) {
                    if (!TextUtils.isEmpty(uiConfig.getTvTitleContent())) {
                        titleTv.setText(uiConfig.getTvTitleContent());
                    }
                } else {
                    titleTv.setVisibility(View.INVISIBLE);
                }
            }
            if (activityUIConfig != null) {
                // Each base setting is applied only when it differs from the value the code treats
                // as unset: TITLEBAR_BG, a height of 0 or less, size 22, colour -1 or image 0.
                if (activityUIConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                    topLayout.setBackgroundColor(activityUIConfig.getTopBarBackground());
                }
                int topBarHeight = activityUIConfig.getTopBarHeight();
                if (topBarHeight > 0) {
                    // The new layout params keep full width and use the configured height.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topBarHeight);
                    topLayout.setLayoutParams(layoutParams);
                }
                if (activityUIConfig.getTvTitleTextSize() != 22) {
                    titleTv.setTextSize(activityUIConfig.getTvTitleTextSize());
                }

                if (activityUIConfig.getTvTitleTextColor() != -1) {
                    titleTv.setTextColor(activityUIConfig.getTvTitleTextColor());
                }

                if (activityUIConfig.getBackImgSource() != 0) {
                    backImage.setImageResource(activityUIConfig.getBackImgSource());
                }

            }
        } catch (Exception e) {
            // Any exception, including one from a view that initViews left unset, only prints its
            // trace and leaves the remaining styling undone.
            e.printStackTrace();
        }
    }


    private  void initViews() {
        // Views are looked up in a fixed chain of back image, list, title and top bar; the first
        // missing id shows a toast naming the layout, the id and the view type, then stops the
        // chain, so loadAttributes runs only when all four ids resolve.
        int backImgId = ResourceIDFinder.getResIdID("kf5_activity_order_attr_return_img");
        if (backImgId == 0) {
            Utils.showIDToast(activity, ORDER_ATTRIBUTE_LAYOUT, "kf5_activity_order_attr_return_img", "ImageView");
        } else {
            backImage = (ImageView) findViewById(backImgId);
            if (backImage != null) {
                backImage.setOnClickListener(CustomKFOrderAttributeActivity.this);
            }

            int listId = ResourceIDFinder.getResIdID("kf5_activity_order_attr_list_view");
            if (listId == 0) {
                Utils.showIDToast(activity, ORDER_ATTRIBUTE_LAYOUT, "kf5_activity_order_attr_list_view", "ListView");
            } else {
                attributeListView = (ListView) findViewById(listId);
                // The adapter is set on an empty list before the request and is filled in place
                // later.
                fields = new ArrayList<UserField>();
                adapter = new UserFieldAdapter(fields, activity);
                attributeListView.setAdapter(adapter);

                int titleTvId = ResourceIDFinder.getResIdID("kf5_activity_order_attr_title");
                if (titleTvId == 0) {
                    Utils.showIDToast(activity, ORDER_ATTRIBUTE_LAYOUT, "kf5_activity_order_attr_title", "TextView");
                } else {
                    titleTv = (TextView) findViewById(titleTvId);
                    int topId = ResourceIDFinder.getResIdID("kf5_activity_order_attr_top_layout");
                    if (topId == 0) {
                        Utils.showIDToast(activity, ORDER_ATTRIBUTE_LAYOUT, "kf5_activity_order_attr_top_layout", "RelativeLayout");
                    } else {
                        topLayout = (RelativeLayout) findViewById(topId);
                        loadAttributes();
                    }
                }
            }
        }
    }

    private void loadAttributes() {
        // Both callbacks close this dialog.
        showLoading("正在加载...");
        HttpRequestManager.getInstance(activity).sendGetTicketAttributeRequest(activity, this.ticketId, new HttpRequestCallBack() {
            @Override
            public void onSuccess(final String json) {
                CustomKFOrderAttributeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismissLoading();
                            JSONObject object = new JSONObject(json);
                            // Fields are appended to whatever the list holds; this runs once, from
                            // onCreate.
                            fields.addAll(ModelManager.getInstance().getUserFieldList(EntityBuilder.safeArray(object,"ticket_field").toString()));
                            // 去除软件环境字段
                            for (int i = fields.size() - 1; i >= 0; i--) {
                                // Scanning from the end keeps removal from shifting unvisited
                                // indices, and the break means at most one matching field is
                                // dropped.
                                UserField field = fields.get(i);
                                if (field.getName().contains("软件环境")) {
                                    fields.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A parse failure leaves the list as it was; the dialog has already
                            // been dismissed.
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                CustomKFOrderAttributeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only the dialog closes and the list stays empty.
                        dismissLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener.
        if (v == backImage) {
            finish();
        }
    }
}
