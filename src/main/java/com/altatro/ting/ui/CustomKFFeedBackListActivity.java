/*
 * Shows the signed-in user's feedback tickets in a pull-to-refresh list that loads further pages
 * when scrolled to its end. onCreate builds the adapter's text styling from theme attributes, then
 * initListView wires up the list, its footer and its listeners and starts the first loadTickets
 * call. Paging hangs on the shared nextPage field: loadTickets requests that page, clears the list
 * when it was 1 or -100, and then replaces the field with the response's next_page value. The
 * footer is hidden by a negative top padding equal to its measured height, either right after a
 * load or one second after a no-data tip, through the timer and handler.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altatro.ting.R;
import com.cyvelix.adapter.FeedBackAdapter;
import com.cyvelix.api.onScrollChange;
import com.cyvelix.api.onScrollState;
import com.cyvelix.config.LookFeedBackAdapterUIConfig;
import com.cyvelix.db.KF5SDKtoHelper;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.model.Requester;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.view.ChatDialog;
import com.cyvelix.view.ChatProgressDialogView;
import com.cyvelix.view.RefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 反馈列表页面
 *
 */
public class CustomKFFeedBackListActivity extends CustomKFBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    RefreshListView refreshListView;
    FeedBackAdapter feedBackAdapter;
    List<Requester> requesters;
    private ChatProgressDialogView progressDialogView;
    /**
     * Recomputed on each scroll as first visible position plus visible count minus 2; with one
     * header row and the footer, as onItemClick assumes, it equals requesters.size() once the
     * footer is on screen, e.g. 10 tickets with first=5 and visible=7 gives 10.
     */
    int lastVisibleIndex;
    ProgressBar footerProgressBar;
    TextView footerTips;
    LinearLayout footerView;
    Timer timer;
    /**
     * Last measured footer height; its negative is used as top padding to shift the footer out of
     * view.
     */
    int footerHeight;
    /** 数据缓存类 */
    private KF5SDKtoHelper dbHelper;
    TextView reminderTv;
    /** 界面配置项目 */
    private LookFeedBackAdapterUIConfig uiConfig;

    private int layoutId = R.layout.kf5_eu_activity_look_feed_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setTitleText(getString(R.string.feedback_list_activity_title));
        // Created before initListView because the scroll listener schedules on it; onDestroy
        // cancels it.
        timer = new Timer();
        dbHelper = new KF5SDKtoHelper(activity);
        // Built before initListView, which hands this config and dbHelper to the FeedBackAdapter.
        uiConfig = new LookFeedBackAdapterUIConfig();
        uiConfig.setUseUserFieldUIParams(true);
        uiConfig.setTvDateTextSize(14);
        uiConfig.setTvStatusTextSize(16);
        uiConfig.setTvTitleTextSize(18);
        // Reads body_text_1 from the list-item title style; getResourceId yields 0 when the style
        // lacks it, and n_body_text_1 is used instead.
        int[] attrs = new int[]{R.attr.body_text_1};
        TypedArray ta = getTheme().obtainStyledAttributes(R.style.ting_listitem_title,attrs);
        int colorId = ta.getResourceId(0, 0);
        ta.recycle();
        uiConfig.setTvTitleTextColor(getResources().getColor(colorId!=0?colorId:R.color.n_body_text_1));

        // Date and status share the subtitle style's body_text_2 colour, with the same fallback.
        attrs = new int[]{R.attr.body_text_2};
        ta = getTheme().obtainStyledAttributes(R.style.ting_listitem_subtitle,attrs);
        colorId = ta.getResourceId(0, 0);
        ta.recycle();
        uiConfig.setTvDateTextColor(getResources().getColor(colorId!=0?colorId:R.color.n_body_text_1));
        uiConfig.setTvStatusTextColor(getResources().getColor(colorId!=0?colorId:R.color.n_body_text_1));

        initListView();

        initExtras();
    }

    private void initExtras() {
    }

    /**
     * 加载工单列表
     */
    final void loadTickets() {
        // Requests page nextPage; both callbacks post their view work to the UI thread with
        // runOnUiThread.
        HttpRequestManager.getInstance(activity).sendGetTicketListRequest(activity, nextPage, 100, new HttpRequestCallBack() {
            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            refreshListView.onRefreshComplete();
                            // Hides the footer that a scroll-triggered load or a refresh revealed,
                            // by shifting it up by its own measured height.
                            footerHeight = footerView.getMeasuredHeight();
                            footerView.setPadding(0, -1 * footerHeight, 0, 0);
                            dismissLoading();
                            JSONObject object = new JSONObject(json);
                            // nextPage still holds the page just requested here, so a page 1 or
                            // -100 response replaces the rows instead of appending to them.
                            if (nextPage == 1 || nextPage == -100) {
                                requesters.clear();
                            }
                            JSONArray array = KFSDKEntityBuilder.safeArray(object,"requests");
                            if (array != null) {
                                requesters.addAll(ModelManager.getInstance().getRequesterList(array.toString()));
                            }
                            // reminderTv is only shown or hidden here; its text is set by
                            // updateEmptyView.
                            if (requesters.size() == 0){
                                reminderTv.setVisibility(View.VISIBLE);
                            } else {
                                reminderTv.setVisibility(View.GONE);
                            }
                            // Overwritten only after the clear check above; the scroll listener
                            // reads this value to choose between loading more and showing the
                            // no-data tip.
                            nextPage = KFSDKEntityBuilder.safeInt(object,"next_page");
                            feedBackAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On malformed JSON the rows already loaded stay, and the reminder
                            // follows the adapter count.
                            updateEmptyView();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                CustomKFFeedBackListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // A failed request keeps nextPage and the current rows; only the loading
                        // dialog and the reminder are updated.
                        dismissLoading();
                        updateEmptyView();
                    }
                });
            }
        });
    }

    private View createFooterView() {
        // The footer holds a progress bar and a tip text, both found by resource name; zero
        // padding leaves it fully visible.
        footerView = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                ResourceIDFinder.getResLayoutID("kf5_listview_footerview"), null);
        footerProgressBar = (ProgressBar) footerView.findViewById(ResourceIDFinder.getResIdID("kf5_footer_progressBar"));
        footerTips = (TextView) footerView.findViewById(ResourceIDFinder.getResIdID("kf5_footer_tips"));
        footerView.setPadding(0, 0, 0, 0);
        return footerView;
    }


    private void initListView() {
        int listViewId = R.id.kf5_look_feed_back_listview;
        if (listViewId != 0) {
            refreshListView = (RefreshListView) findViewById(listViewId);
            refreshListView.addFooterView(createFooterView());
            refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh restarts at page 1 and reveals the footer, so the success
                    // handler clears the list and hides the footer again.
                    nextPage = 1;
                    footerView.setPadding(0, 0, 0, 0);
                    loadTickets();
                }
            });
            refreshListView.setOnScrollChange(new onScrollChange() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
                }
            });
            refreshListView.setOnScrollState(new onScrollState() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Acts only when scrolling stops with the footer in view; lastVisibleIndex
                    // comes from the onScroll handler above.
                    if ((lastVisibleIndex == requesters.size()) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                        // At page 1 or -100 no request is sent: the footer shows the no-data tip,
                        // and after 1000 ms the timer posts message 0 to handler, which hides it.
                        if (nextPage == -100 || nextPage == 1) {
                            footerProgressBar.setVisibility(View.GONE);
                            footerTips.setText(getString(ResourceIDFinder.getResStringID("kf5_no_datas")));
                            footerView.setVisibility(View.VISIBLE);
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 0;
                                    handler.sendMessage(message);
                                }
                            }, 1000);
                        }else{
                            footerProgressBar.setVisibility(View.VISIBLE);
                            footerTips.setText(getString(ResourceIDFinder.getResStringID("kf5_loading")));
                            footerView.setVisibility(View.VISIBLE);
                            loadTickets();
                        }
                    }
                }
            });
            // List and adapter are created after the listeners but before the first loadTickets
            // call, which fills this same list.
            requesters = new ArrayList<Requester>();
            feedBackAdapter = new FeedBackAdapter(requesters, activity, uiConfig, dbHelper);
            refreshListView.setAdapter(feedBackAdapter);
            refreshListView.setOnItemClickListener(CustomKFFeedBackListActivity.this);
            reminderTv = (TextView) findViewById(R.id.kf5_look_feed_back_reminder_tv);
            showLoading("正在加载...");
            loadTickets();
        }
    }

    /**
     * Shows the no-feedback text when there is no adapter or it has no rows, and hides it
     * otherwise.
     */
    protected void updateEmptyView() {
        if (feedBackAdapter == null || feedBackAdapter.getCount() == 0) {
            reminderTv.setText(R.string.feedback_list_activity_no_feedback);
            reminderTv.setVisibility(View.VISIBLE);
        } else {
            reminderTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling discards a pending footer-hide task that has not yet run.
        timer.cancel();
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Built with the default constructor while the activity is constructed, so it handles messages
     * on the UI thread; message 0 hides the footer the same way a finished load does.
     */
    public Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                footerProgressBar.setVisibility(View.GONE);
                footerHeight = footerView.getMeasuredHeight();
                footerView.setPadding(0, -1 * footerHeight, 0, 0);
            }
        }

    };

    /**
     * Starts at 1 so the first load fetches page 1.
     */
    int nextPage = 1;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the refresh header and getCount()+1 is the footer; other positions sit one
        // past their adapter index, e.g. position 3 opens item 2.
        if (position == 0 || position == feedBackAdapter.getCount() + 1) {
            //底部和顶部空字条，无须处理
        } else {
            // The details page receives the ticket's id, title and status as extras.
            Intent intent = new Intent();
            Requester requester = feedBackAdapter.getItem(position - 1);
            intent.putExtra("id", requester.getId());
            intent.putExtra("title", requester.getTitle());
            intent.putExtra("status", requester.getStatus());
            intent.setClass(activity, CustomFeedBackDetailsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到工单列表页面
     */
    public static void launchFeedBackList(Context context) {
        Intent intent = new Intent(context,CustomKFFeedBackListActivity.class);
        // Opens the list only after a recorded successful login; otherwise shows a dialog with the
        // stored failure reason and a confirm button with no listener.
        if (SDKPreference.isLoginSuccess(context)) {
            context.startActivity(intent);
        } else {
            new ChatDialog(context).setTitle("温馨提示").setMessage(SDKPreference.getFailureInfo(context)).setRightButton("确定", null).show();
        }

    }
}
