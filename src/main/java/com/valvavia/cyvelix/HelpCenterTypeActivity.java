/*
 * Shows a help-center list loaded page by page from the server, and replaces it with search
 * results when the user searches. onCreate inflates the layout, reads the optional help-center UI
 * config, then calls initWidgets, setViewInitialData and sendRequest in that order, since each
 * later step uses the widgets or config the earlier ones set up. sendRequest and searchContent
 * issue HTTP requests whose callbacks switch to the UI thread and pass the JSON to buildContent,
 * which refills listItem and notifies the adapter. The fields nextPage, lastItem and isSearch are
 * shared by the scroll listener, buildContent and the item click handler to decide when to fetch
 * another page and which screen a tapped row opens.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altatro.ting.ui.CustomKFFeedBackListActivity;
import com.cyvelix.adapter.HelpCenterAdapter;
import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.HelpCenterActivityUIConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.api.HelpCenterAddSearchViewCallBack;
import com.cyvelix.config.api.HelpCenterTopRightBtnCallBack;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the click listener for the back image, the top-right text, the search
 * reminder row and the clear-text image; onClick tells them apart by reference.
 */
@SuppressLint("NewApi")
public class HelpCenterTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Layout resource name resolved at runtime through ResourceIDFinder, so a missing layout is
     * detected as a zero ID rather than failing at compile time.
     */
    private static final String layoutName = "kf5_activity_help_center";
    EditText etSearchContent;
    HelpCenterAdapter adapter;
    /**
     * Rows shown by the list; passed to the adapter when it is created, and afterwards cleared,
     * filled and announced to the adapter only by buildContent.
     */
    List<HelpCenterItem> listItem = new ArrayList<HelpCenterItem>();
    /**
     * Set to true by searchContent and never cleared in this class, so after the first search,
     * paging stops and every tapped row opens the details screen.
     */
    boolean isSearch = false;
    RelativeLayout layoutSearchContainer;
    LinearLayout reminderLayout;
    RelativeLayout searchContentLayout;
    private TextView tvConnectUs;
    private ImageView imgBack;
    private TextView tvTitle;
    private RelativeLayout topLayout;
    private ListView listview;
    private ImageView imgDeleteContent;
    private HelpCenterAddSearchViewCallBack helpCenterAddSearchViewCallBack;
    private HelpCenterActivityUIConfig uiConfig;
    /**
     * Page number sent with the next forum request; starts at 1 and is replaced by the response's
     * next_page value in buildContent.
     */
    int nextPage = 1;
    /**
     * One past the last visible row position, written by onScroll and compared with the list size
     * to detect that the user reached the bottom.
     */
    int lastItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A result above zero means the layout exists; otherwise none of the widgets or requests
        // are set up and only a toast is shown.
        int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
        if (layoutID > 0) {
            setContentView(layoutID);
            // Resize mode shrinks the window when the soft keyboard opens, so the search field and
            // list stay visible above it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The UI config may be null; every later use checks it, and a null config leaves the
            // built-in search view and default texts in place.
            uiConfig = CYVELIXActivityUIManager.getHelpCenterActivityUIConfig();
            if (uiConfig != null) {
                helpCenterAddSearchViewCallBack = uiConfig.getHelpCenterAddSearchViewCallBack();
            }
            // Widgets must be found before setViewInitialData styles them and before sendRequest's
            // callback reaches the adapter created here.
            initWidgets();
            setViewInitialData();
            sendRequest();
        } else {
            // Shown instead of the screen when the layout ID lookup returns zero, naming the
            // missing layout.
            Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!" + "\n" + "亲检查您的代码");
        }
    }

    /**
     * Applies optional styling from two configs, touching a widget only when the config value
     * differs from its default: the help-center config hides the title or hides/relabels the
     * top-right text, and the shared activity config sets top bar color and height, title color
     * and size, right-text color, size and background, and the back image. Any exception, such as
     * from a widget left null because its ID was missing, is printed and the remaining settings
     * are skipped.
     */
    private void setViewInitialData() {
        try {
            if (uiConfig != null) {
                if (!uiConfig.isTvTitleVisible()) {
                    tvTitle.setVisibility(View.INVISIBLE);
                }
                if (uiConfig.isTvConnectUsVisible()) {
                    if (!TextUtils.isEmpty(uiConfig.getTvConnectUsText())) {
                        tvConnectUs.setText(uiConfig.getTvConnectUsText());
                    }
                } else {
                    tvConnectUs.setVisibility(View.INVISIBLE);
                }
            }
            if (kf5ActivityUiConfig != null) {
                // Only a color other than the TITLEBAR_BG default is applied, so the layout's own
                // background stays otherwise.
                if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                    topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
                }
                int topBarHeight = kf5ActivityUiConfig.getTopBarHeight();
                // A height of zero or less keeps the layout's height; a positive value replaces
                // the top bar's layout params with full width and that height.
                if (topBarHeight > 0) {
                    topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topBarHeight));
                }
                if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
                    tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
                }
                // Text size is applied only when it differs from 22, and the right-hand text below
                // only when it differs from 20.
                if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
                    tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
                }
                if (kf5ActivityUiConfig.getTvRightViewTextColorId() > 0) {
                    // A positive resource ID is looked up as a color state list, so the text can
                    // change color with its pressed state.
                    if (getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()) != null) {
                        tvConnectUs.setTextColor(getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()));
                    }
                }
                if (kf5ActivityUiConfig.getTvRightViewTextSize() != 20) {
                    tvConnectUs.setTextSize(kf5ActivityUiConfig.getTvRightViewTextSize());
                }
                // A zero resource ID means no background or back image was configured.
                if (kf5ActivityUiConfig.getTvRightViewBackgroundSoure() != 0) {
                    tvConnectUs.setBackgroundResource(kf5ActivityUiConfig.getTvRightViewBackgroundSoure());
                }
                if (kf5ActivityUiConfig.getBackImgSource() != 0) {
                    imgBack.setImageResource(kf5ActivityUiConfig.getBackImgSource());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up each view by resource name and stops at the first missing ID with a toast naming it
     * and its expected type; missing IDs in the default search view return early and skip the
     * list, title and button setup further down. On success it installs either a caller-supplied
     * search view or the built-in one, wires paging on scroll, picks the title, shows the loading
     * dialog and attaches the adapter.
     */
    private void initWidgets() {
        int viewId = ResourceIDFinder.getResIdID("kf5_search_layout_container");
        if (viewId == 0) {
            Utils.showIDToast(activity, layoutName, "kf5_search_layout_container", "RelativeLayout");
        } else {
            layoutSearchContainer = (RelativeLayout) findViewById(viewId);
            // Clearing the container first ensures it holds only the search view chosen below,
            // whether supplied by the callback or inflated here.
            layoutSearchContainer.removeAllViews();
            if (helpCenterAddSearchViewCallBack != null) {
                // The supplied search view reports its query through this callback; a null value
                // is ignored, an empty string brings up the prompt dialog, and anything else
                // starts a search.
                helpCenterAddSearchViewCallBack.addUserFieldSearchView(activity, new KFCallBack() {
                    @Override
                    public void callBack(Object data) {
                        if (data != null) {
                            String content = data.toString();
                            if (TextUtils.isEmpty(content)) {
                                showDialogWithOneBtn("温馨提示", "请输入搜索内容", "确定", null);
                            } else {
                                searchContent(content);
                            }
                        }
                    }
                });
            } else {
                // Built-in search view: the container gets the search background color and equal
                // padding on all sides from the 8dp dimension resource.
                layoutSearchContainer.setBackgroundColor(getResources().getColor(ResourceIDFinder.getResColorID("kf5_user_search_bg")));
                int padding = getResources().getDimensionPixelSize(ResourceIDFinder.getResDimenID("kf5_dimen_8dp"));
                layoutSearchContainer.setPadding(padding, padding, padding, padding);
                // Inflated with no parent, then added to the container, after which its children
                // are reachable through the activity's findViewById below.
                View searchView = getLayoutInflater().inflate(ResourceIDFinder.getResLayoutID("kf5_help_center_search_layout"), null, false);
                layoutSearchContainer.addView(searchView);
                int searchViewId = ResourceIDFinder.getResIdID("kf5_serch_reminder_layout");
                if (searchViewId == 0) {
                    Utils.showIDToast(activity, layoutName, "kf5_serch_reminder_layout", "LinearLayout");
                    return;
                } else {
                    // The reminder row is shown first; tapping it is handled in onClick, which
                    // swaps it for the search input.
                    reminderLayout = (LinearLayout) findViewById(searchViewId);
                    reminderLayout.setOnClickListener(this);
                    searchViewId = ResourceIDFinder.getResIdID("kf5_search_layout_content");
                    if (searchViewId == 0) {
                        Utils.showIDToast(activity, layoutName, "kf5_search_layout_content", "RelativeLayout");
                        return;
                    } else {
                        searchContentLayout = (RelativeLayout) findViewById(searchViewId);
                        searchViewId = ResourceIDFinder.getResIdID("kf5_search_content_edittext");
                        if (searchViewId == 0) {
                            Utils.showIDToast(activity, layoutName, "kf5_search_content_edittext", "EditText");
                            return;
                        } else {
                            etSearchContent = (EditText) findViewById(searchViewId);
                            // Enter on key-down runs the same empty check and search as the
                            // callback path; the key-up event is ignored so one press searches
                            // once.
                            etSearchContent.setOnKeyListener(new View.OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                                        String query = etSearchContent.getText().toString();
                                        if (TextUtils.isEmpty(query)) {
                                            showDialogWithOneBtn("温馨提示", "请输入搜索内容", "确定", null);
                                        } else {
                                            searchContent(query);
                                        }
                                    }
                                    // Returning false leaves the key event to the EditText's
                                    // default handling.
                                    return false;
                                }
                            });
                            searchViewId = ResourceIDFinder.getResIdID("kf5_img_delete_content");
                            if (searchViewId == 0) {
                                Utils.showIDToast(activity, layoutName, "kf5_img_delete_content", "ImageView");
                                return;
                            } else {
                                imgDeleteContent = (ImageView) findViewById(searchViewId);
                                imgDeleteContent.setOnClickListener(this);
                            }
                        }
                    }
                }
            }
            viewId = ResourceIDFinder.getResIdID("kf5_help_center_listview");
            if (viewId == 0) {
                Utils.showIDToast(activity, layoutName, "kf5_help_center_listview", "ListView");
            } else {
                listview = (ListView) findViewById(viewId);
                listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Any change in scroll state hides the soft keyboard tied to the search
                        // field.
                        Utils.hideSoftInput(activity, etSearchContent);
                        // The next page is requested only when the scroll settles to idle,
                        // lastItem equals the item count, and nextPage is neither -100 nor 1. Both
                        // of those values stop paging, and so does a search, whose request has no
                        // page.
                        if (lastItem == listItem.size()) {
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                if (nextPage != -100) {
                                    if (nextPage == 1 || isSearch) {
                                        return;
                                    } else {
                                        sendRequest();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Worked example: with firstVisibleItem 86 and visibleItemCount 14,
                        // lastItem is 86 + 14 = 100, which matches a list holding one full page
                        // of 100 items; the list has no header or footer rows.
                        lastItem = firstVisibleItem + visibleItemCount;
                    }
                });
                viewId = ResourceIDFinder.getResIdID("kf5_help_center_connect_us");
                if (viewId == 0) {
                    Utils.showIDToast(activity, layoutName, "kf5_help_center_connect_us", "TextView");
                } else {
                    tvConnectUs = (TextView) findViewById(viewId);
                    if (tvConnectUs != null) {
                        tvConnectUs.setOnClickListener(this);
                    }
                    viewId = ResourceIDFinder.getResIdID("kf5_return_img");
                    if (viewId == 0) {
                        Utils.showIDToast(activity, layoutName, "kf5_return_img", "ImageView");
                    } else {
                        imgBack = (ImageView) findViewById(viewId);
                        imgBack.setOnClickListener(this);
                        viewId = ResourceIDFinder.getResIdID("kf5_title");
                        if (viewId == 0) {
                            Utils.showIDToast(activity, layoutName, "kf5_title", "TextView");
                        } else {
                            tvTitle = (TextView) findViewById(viewId);
                            viewId = ResourceIDFinder.getResIdID("kf5_help_center_top_layout");
                            if (viewId == 0) {
                                Utils.showIDToast(activity, layoutName, "kf5_help_center_top_layout", "RelativeLayout");
                            } else {
                                topLayout = (RelativeLayout) findViewById(viewId);
                                // The title extra from the launching intent wins; otherwise the
                                // config title, and the default text when neither is set.
                                if (!TextUtils.equals(getIntent().getStringExtra("title"), null)) {
                                    tvTitle.setText(getIntent().getStringExtra("title"));
                                } else if (uiConfig != null) {
                                    if (!TextUtils.isEmpty(uiConfig.getTvTitleText())) {
                                        tvTitle.setText(uiConfig.getTvTitleText());
                                    } else {
                                        tvTitle.setText("文档分类");
                                    }
                                } else {
                                    tvTitle.setText("文档分类");
                                }
                                // The loading dialog opened here is closed by whichever request
                                // callback runs first, success or failure.
                                showDialog("正在加载...");
                                // The adapter receives the UI config so rows can follow the same
                                // customization as the screen.
                                adapter = new HelpCenterAdapter(listItem, activity, uiConfig);
                                listview.setAdapter(adapter);
                                listview.setOnItemClickListener(new ItemClick());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs a query on the server and shows its results in place of the current list; isSearch is
     * set before the request so buildContent clears the list and reads the posts array.
     */
    final void searchContent(String query) {
        showDialog("正在加载...");
        isSearch = true;
        HttpRequestManager.getInstance(activity).sendSearchDocumentRequest(activity, query, new HttpRequestCallBack() {

            @Override
            public void onSuccess(final String result) {

                // The callback may arrive off the main thread, so closing the dialog and touching
                // the list happen on the UI thread.
                HelpCenterTypeActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        closeDialog();
                        buildContent(result, "posts");
                    }
                });
            }

            @Override
            public void onFailure(String result) {
                HelpCenterTypeActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        closeDialog();
                        Utils.showToast(activity, "连接服务器失败，请检查你的网络");
                    }
                });
            }
        });
    }

    /**
     * Loads page nextPage of 100 rows; with an id extra the request is made for that id, otherwise
     * the general list is fetched, and both paths hand the forums array to buildContent.
     */
    final void sendRequest() {
        // TextUtils.isEmpty treats a missing extra and an empty string the same, so both take the
        // list request.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
            HttpRequestManager.getInstance(activity).sendGetTicketForumByIDRequest(activity,
                    getIntent().getStringExtra("id"), this.nextPage, 100, new HttpRequestCallBack() {

                        @Override
                        public void onSuccess(final String result) {

                            HelpCenterTypeActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    closeDialog();
                                    buildContent(result, "forums");
                                }
                            });
                        }

                        @Override
                        public void onFailure(String result) {
                            HelpCenterTypeActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    closeDialog();
                                    Utils.showToast(activity, "连接服务器失败，请检查你的网络");
                                }
                            });
                        }
                    });
        } else {
            HttpRequestManager.getInstance(activity).sendGetTicketForumListRequest(activity, this.nextPage, 100,
                    new HttpRequestCallBack() {

                        @Override
                        public void onSuccess(final String result) {

                            HelpCenterTypeActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    closeDialog();
                                    buildContent(result, "forums");
                                }
                            });
                        }

                        @Override
                        public void onFailure(String result) {
                            HelpCenterTypeActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    closeDialog();
                                    Utils.showToast(activity, "连接服务器失败，请检查你的网络");
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Parses a response and updates the list; a response with an error key shows its message in a
     * one-button dialog and leaves the list and nextPage unchanged. A JSONException, such as
     * malformed text or a missing array key, ends the method with nothing changed.
     */
    final void buildContent(String result, String arrayKey) {
        try {
            JSONObject json = new JSONObject(result);
            if (!json.has("error")) {
                JSONArray array = json.getJSONArray(arrayKey);
                // A first forum page, and every answer once a search has run, replaces what is
                // shown; a later forum page is appended to it.
                if (nextPage == 1 || isSearch) {
                    listItem.clear();
                }
                if (array != null) {
                    // The array is turned back into a string because the model parser takes JSON
                    // text and returns the items to append.
                    listItem.addAll(ModelManager.getInstance().getHelpCenterItemList(array.toString()));
                }
                // The next page number comes from the response, so the scroll listener only sees
                // the server's value; for example, after loading page 1 with next_page 2, reaching
                // the bottom requests page 2, which is appended.
                nextPage = KFSDKEntityBuilder.safeInt(json, "next_page");
                adapter.notifyDataSetChanged();
            } else {
                showDialogWithOneBtn("温馨提示", json.getString("message"), "确定", null);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Opens the tapped row, passing its key as the id extra and its value as the title extra,
     * which sendRequest and initWidgets read when this screen is opened the same way.
     */
    class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            HelpCenterItem item = adapter.getItem(position);
            intent.putExtra("id", item.getKey());
            intent.putExtra("title", item.getValue());
            // Rows from the forum list open the child list screen, and rows from a search open the
            // details screen directly.
            if (!isSearch) {
                intent.setClass(activity, HelpCenterTypeChildActivity.class);
            } else {
                intent.setClass(activity, HelpCenterTypeDetailsActivity.class);
            }
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        // Back closes this screen.
        if (v == imgBack) {
            finish();
        } else if (v == tvConnectUs) {
            Intent intent = new Intent();
            if (uiConfig != null) {
                // A supplied top-right callback replaces the default navigation to
                // the ticket list.
                HelpCenterTopRightBtnCallBack helpCenterTopRightBtnCallBack = uiConfig.getHelpCenterTopRightBtnCallBack();
                if (helpCenterTopRightBtnCallBack != null) {
                    helpCenterTopRightBtnCallBack.onTopRightBtnClick(activity);
                } else {
                    intent.setClass(activity, CustomKFFeedBackListActivity.class);
                    startActivity(intent);
                }
            } else {
                intent.setClass(activity, CustomKFFeedBackListActivity.class);
                startActivity(intent);
            }

        } else if (v == reminderLayout) {
            // Swaps the reminder row for the search input, then focuses it and opens the keyboard
            // so the user can type at once.
            reminderLayout.setVisibility(View.GONE);
            searchContentLayout.setVisibility(View.VISIBLE);
            etSearchContent.requestFocus();
            Utils.showSoftInput(activity, etSearchContent);
        } else if (v == imgDeleteContent) {
            // Clears the search text only; the list keeps the last results until another search or
            // load.
            etSearchContent.setText("");
        }
    }
}
