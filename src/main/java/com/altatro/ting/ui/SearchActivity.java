/*
 * Drives a search screen that shows server hot words and up to six recent queries until the user
 * types, then runs a delayed server search and shows channel and article matches in a fully
 * expanded two-group list. Text changes flow through the TextWatcher into a delayed check and then
 * into search(). The search callback refills the shared groupTitles, channels and articles lists
 * that the result adapter reads. History lives in a private SharedPreferences file as numbered
 * slots, oldest in slot 0, and refreshHistory() rebuilds historyList newest first from them. The
 * resultsShown flag tracks which panel is visible and decides what the back key does.
 */
package com.altatro.ting.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altatro.common.callback.RequestCallback;
import com.altatro.dict.ui.widget.SearchEditText;
import com.altatro.ting.R;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingChannelModel;
import com.altatro.ting.io.request.SearchRequest;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.ui.adapter.CommonAdapter;
import com.altatro.ting.ui.adapter.SearchResultAdapter;
import com.altatro.ting.ui.adapter.ViewHolder;
import com.altatro.ting.util.ListUtils;
import com.altatro.ting.util.Navigator;
import com.squareup.okhttp.Request;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 全文搜索
 */
public class SearchActivity extends BaseActivity {
    /**
     * Delay window: a search fires only once this many milliseconds pass with no further edit.
     */
    private static final long SEARCH_DELAY_MS = 400;
    /**
     * Slot keys are this prefix followed by a slot number from 0 to MAX_HISTORY_SIZE-1, so slot 3
     * is this prefix plus "3".
     */
    private static final String HISTORY_KEY_PREFIX = "search_history_key";
    private static final String HISTORY_FILE_NAME = "search_history_file";
    /**
     * History cap: refreshHistory reads exactly this many slots, and saveHistory shifts out the
     * oldest entry once this many are stored.
     */
    private static final int MAX_HISTORY_SIZE = 6;

    /**
     * JSON field names in the search response that hold the article and channel arrays.
     */
    private static final String ARTICLE_TYPE = "article";
    private static final String CHANNEL_TYPE = "channel";

    /**
     * Used by the cancel button and by touches on the result list to close the soft keyboard.
     */
    InputMethodManager mInputMethodManager;

    //最新输入时间
    long mLastInputTime = 0;

    //检查时的时间
    long mLastCheckTime = 0;

    /**
     * Created during construction on the main thread, so the delayed search checks posted to it
     * run on the UI thread; it only serves postDelayed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Holds the history slots and backs every history read and write in this screen.
     */
    private SharedPreferences historyPrefs;

    SearchEditText searchEditText;

    private ImageView cleanInputButton;

    private ListView historyListView;
    private TextView clearHistoryTextView;

    GridView searchGridView; //热词网格
    CommonAdapter<String> gridAdapter;  //热词adapter
    List<String> gridTitles; //热词集合
    List<String> historyList; //搜索历史集合
    CommonAdapter<String> historyAdapter;

    //搜索结果可扩展列表
    ExpandableListView resultListView;
    /**
     * Created on the first search that returns groups and bound to groupTitles, articles and
     * channels; later searches refill those same lists and only notify it.
     */
    SearchResultAdapter resultAdapter;

    //可扩展列表头部标题
    List<String> groupTitles;

    //文章搜索结果
    List<TingArticleModel> articles;
    //频道搜索结果
    List<TingChannelModel> channels;

    //当前搜索词
    String currentQuery;

    LinearLayout searchLayout; //搜索布局
    RelativeLayout resultLayout; //搜索结果布局
    LinearLayout navigationResultLayout;//悬停label显示区域
    TextView navigationResultText; //悬停label文本
    TextView noInfoTextView; //搜索结果为空text

    /**
     * True only while the result list panel is visible, false for the history panel and the
     * empty-result message; it decides whether history changes refresh their adapter and what back
     * does.
     */
    boolean resultsShown;//显示搜索结果列表标记

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.layout_search_activity);

        //5.0以下系统调整根布局
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            adjustRootLayout(this, R.id.root);

        // The order matters: initData calls refreshHistory, which writes to clearHistoryTextView
        // found in initViews, and initListeners builds the history adapter over historyList, which
        // initData creates.
        initViews();
        initData();
        initListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        searchGridView = (GridView) findViewById(R.id.id_search_gridView);
        historyListView = (ListView) findViewById(R.id.id_search_listView);
        clearHistoryTextView = (TextView) findViewById(R.id.id_search_history_clean_textView);

        searchEditText = (SearchEditText) findViewById(R.id.id_search_editText);
        cleanInputButton = (ImageView) findViewById(R.id.cus_btn_clean_input);
        // The input starts empty, so the clear button starts hidden; after that the TextWatcher
        // toggles it.
        setCleanButtonVisible(false);

        resultListView = (ExpandableListView) findViewById(R.id.id_search_result_expandableListView);
        //去掉留白线
        resultListView.setGroupIndicator(null);
        resultListView.setDividerHeight(0);

        searchLayout = (LinearLayout) findViewById(R.id.id_search_layout);
        resultLayout = (RelativeLayout) findViewById(R.id.id_search_result_layout);

        navigationResultLayout = (LinearLayout) findViewById(R.id.id_navigation_search_result);
        navigationResultText = (TextView) navigationResultLayout.findViewById(R.id.text);
        // The floating group label stays hidden until the result list scrolls.
        navigationResultLayout.setVisibility(View.GONE);

        //输入管理器
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        noInfoTextView = (TextView) findViewById(R.id.id_search_result_noInfo_textView);
        noInfoTextView.setVisibility(View.GONE);

        // Emptying the text fires afterTextChanged, which hides this button and switches back to
        // the history view.
        cleanInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空输入框
                searchEditText.setText("");
            }
        });

    }

    /**
     * init data
     */
    private void initData() {
        // Private preferences file that stores only the history slots.
        historyPrefs = getSharedPreferences(HISTORY_FILE_NAME, MODE_PRIVATE);

        //声明热词列表对象
        gridTitles = new ArrayList<String>();

        //声明历史记录列表对象
        historyList = new ArrayList<String>();

        //声明可扩展列表头部标题列表对象
        groupTitles = new ArrayList<String>();
        //声明文章结果集合对象
        articles = new ArrayList<TingArticleModel>();
        //声明频道结果集合对象
        channels = new ArrayList<TingChannelModel>();

        //加载热词列表
        loadHotWords();

        // Fills historyList from the stored slots before the history adapter is built over it.
        refreshHistory();
    }

    /**
     * init listener
     */
    private void initListeners() {
        findViewById(R.id.id_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the keyboard of the focused view before leaving the screen.
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                SearchActivity.this.finish();
            }
        });

        //init search input
        initSearchInput();

        //init history list
        initHistoryList();

        //init result list
        initResultList();
    }

    /**
     * init search input
     */
    private void initSearchInput() {
        //监听编辑框
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The text is captured now, so each delayed check searches the exact text present
                // at its own keystroke.
                final String key = searchEditText.getText().toString();

                if (TextUtils.isEmpty(key)) {
                    setCleanButtonVisible(false);
                    // A delayed check from an earlier keystroke may still fire after this, but
                    // search() drops its result because the input no longer matches that query.
                    showHistoryView();
                } else {
                    setCleanButtonVisible(true);

                    // Every keystroke stamps the time and posts its own check, so a later
                    // keystroke makes earlier checks fail their elapsed-time test.
                    mLastInputTime = System.currentTimeMillis();
                    //搜索
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLastCheckTime = System.currentTimeMillis();
                            // Example: edits at 0 ms and 300 ms; the first check runs at 400 and
                            // sees 100 ms since the last input, so it is skipped, while the second
                            // runs at 700 and sees 400 ms, so it searches.
                            if (mLastCheckTime - mLastInputTime >= SEARCH_DELAY_MS) {
                                search(key);
                            }
                        }
                    }, SEARCH_DELAY_MS);
                }
            }
        });
    }

    /**
     * init history list
     */
    private void initHistoryList() {
        //绑定数据
        historyAdapter = new CommonAdapter<String>(this, historyList, R.layout.layout_search_listview_item) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                holder.setText(R.id.id_search_listView_text, item);
            }
        };
        historyListView.setAdapter(historyAdapter);
        // 历史记录item点击
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Setting the text fires the TextWatcher, so tapping a history entry starts a
                // delayed search; the cursor is then moved to the end.
                String text = historyAdapter.getItem(index).trim();
                searchEditText.setText(text);
                searchEditText.setSelection(text.length());
            }
        });
        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                // Returning true consumes the long press so the item click does not also fire.
                showHistoryDeleteDialog(index);
                return true;
            }
        });
        clearHistoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing is skipped when there is no stored history.
                if (historyList.size() > 0) {
                    clearHistory();
                }
            }
        });
    }

    /**
     * init result list
     */
    private void initResultList() {

        //一级列表点击
        resultListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups never collapse; the scroll label
                // math in onScroll relies on every group staying expanded.
                return true;
            }
        });

        //列表触摸隐藏软键盘
        resultListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the result list asks to hide the keyboard, and the hide request's
                // boolean result is returned as this handler's result, deciding whether the touch
                // counts as consumed.
                return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        //扩展列表二级列表点击跳转
        resultListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                //判断类型是否为文章,频道
                if (resultAdapter.getChild(groupPosition, childPosition) instanceof TingArticleModel) {
                    //转型成文章数据类
                    TingArticleModel articleModel = (TingArticleModel) resultAdapter.getChild(groupPosition, childPosition);
                    //跳转至文章结果
                    Navigator.openArticle(SearchActivity.this, articleModel);
                } else {
                    //转型成频道数据类
                    TingChannelModel channelModel = (TingChannelModel) resultAdapter.getChild(groupPosition, childPosition);
                    //跳转至频道结果
                    Navigator.openChannel(SearchActivity.this, channelModel);
                }

                //保存历史记录
                if (historyList.contains(currentQuery)) {
                    // The query moves to the front of history: if it is already first nothing
                    // changes, otherwise its entry is removed and saved again as the newest.
                    // Example: history [b, a, c] with query c removes index 2, leaving [b, a],
                    // then the save gives [c, b, a].
                    int index = historyList.indexOf(currentQuery);
                    if (index == 0) {
                        //相同元素已经在保存在第一位，不执行操作
                        return true;
                    }
                    deleteHistoryItem(index);
                }
                // A query not yet in history is saved as the newest entry, pushing out the oldest
                // once six are stored.
                saveHistory(currentQuery);

                return true;
            }
        });

        //扩展列表滑动变化监听
        resultListView.setOnScrollListener(new ExpandableListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no result groups there is nothing to label.
                if (groupTitles.size() == 0) return;
                // firstVisibleItem is the first visible flat position, with every group expanded. Group 0's
                // header is at 0, its children at 1..channels.size(), and group 1's header at
                // channels.size() + 1. With 3 channels, positions 0-3 show the first title and 4
                // onward the second. groupTitles holds the channel title first whenever channels
                // exist.
                if (firstVisibleItem >= 0 && firstVisibleItem <= channels.size()) {
                    // Positions up to the end of the first group show the first title and make the
                    // label visible.
                    navigationResultText.setText(groupTitles.get(0));
                    navigationResultLayout.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem == channels.size() + 1) {
                    if (groupTitles.size() > 1) {
                        navigationResultText.setText(groupTitles.get(1));
                    }
                } else if (firstVisibleItem > channels.size() + 1) {
                    if (groupTitles.size() > 1) {
                        navigationResultText.setText(groupTitles.get(1));
                    }
                } else {
                    navigationResultLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置删除按钮可见状态
     */
    private void setCleanButtonVisible(boolean visible) {
        if (visible) {
            cleanInputButton.setVisibility(View.VISIBLE);
        } else {
            cleanInputButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示历史记录删除对话框
     *
     * @param index 下标
     */
    private void showHistoryDeleteDialog(final int index) {
        // The dialog's first item deletes this entry and its second wipes all history.
        new AlertDialog.Builder(SearchActivity.this)
                .setItems(new String[]{getString(R.string.search_history_delete), getString(R.string.search_history_delete_all)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        deleteHistoryItem(index);
                                        break;
                                    case 1:
                                        clearHistory();
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * 删除对应的历史记录item
     *
     * @param index 下标
     */
    private void deleteHistoryItem(int index) {
        // Removes the stored slot first, then reloads historyList from preferences so list indexes
        // match the slots again.
        removeHistoryEntry(index);
        refreshHistory();

        // The history adapter is only notified while its panel is visible; showHistoryView reloads
        // and notifies when the panel returns.
        if (!resultsShown) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    void clearHistory() {
        // clear() drops every key in the history file at once, emptying all slots.
        historyPrefs.edit().clear().commit();
        refreshHistory();

        if (!resultsShown) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换至搜索历史视图
     */
    void showHistoryView() {
        // Reloads history before showing it, so changes made while results were visible, such as a
        // query saved on a result click, appear.
        resultsShown = false;
        refreshHistory();
        historyAdapter.notifyDataSetChanged();
        searchLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        //无信息提示String
        noInfoTextView.setVisibility(View.GONE);
    }


    /**
     * 切换至搜索结果列表视图
     */
    void showResultView() {
        // Acts only on the switch from another panel, so later searches while results are visible
        // do not jump back to the first group.
        if (!resultsShown) {
            //初始化扩展列表焦点
            resultListView.setSelectedGroup(0);
            resultsShown = true;
            searchLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            noInfoTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 删除历史记录数据
     *
     * @param removeIndex 删除下标
     */
    private void removeHistoryEntry(int removeIndex) {
        // historyList is newest first while slot 0 is oldest, so list index i maps to slot
        // size-1-i, and later slots shift down one. Example: four entries in slots 0-3; removing
        // list index 1 targets slot 2, slot 3 is copied into slot 2, then slot 3 is removed.
        int last = historyList.size() - removeIndex - 1;
        for (int index = last; index < historyList.size() - 1; index++) {
            historyPrefs.edit().putString(HISTORY_KEY_PREFIX + index, historyPrefs.getString(HISTORY_KEY_PREFIX + (index + 1), null)).commit();
        }
        // Dropping the now-duplicated top slot keeps the slots contiguous from 0, which
        // saveHistory relies on when it writes at slot number size.
        historyPrefs.edit().remove(HISTORY_KEY_PREFIX + (historyList.size() - 1)).commit();
    }

    /**
     * 保存历史记录
     *
     * @param item keywords
     */
    private void saveHistory(String item) {
        if (!TextUtils.isEmpty(item)) {
            // While not full, the new query goes into the next free slot, numbered by the current
            // count.
            if (historyList.size() < MAX_HISTORY_SIZE) {
                historyPrefs.edit().putString(HISTORY_KEY_PREFIX + historyList.size(), item).commit();
            } else {
                // When full, slots 1-5 are copied down to 0-4, dropping the oldest, and the new
                // query takes slot 5.
                for (int index = 0; index < MAX_HISTORY_SIZE; index++) {
                    if (index < MAX_HISTORY_SIZE - 1) {
                        historyPrefs.edit().putString(HISTORY_KEY_PREFIX + index, historyPrefs.getString(HISTORY_KEY_PREFIX + (index + 1), null)).commit();
                    } else {
                        historyPrefs.edit().putString(HISTORY_KEY_PREFIX + index, item).commit();
                    }
                }
            }
            // Reloaded, so the next save finds the next free slot even while results are shown.
            refreshHistory();
        }
    }

    /**
     * 刷新历史记录数据
     */
    private void refreshHistory() {
        // clear本地历史记录list数据集合
        ListUtils.clearAll(historyList);

        // Reads from the highest slot down so the list comes out newest first; empty slots are
        // skipped.
        for (int index = 0; index < MAX_HISTORY_SIZE; index++) {
            String str = historyPrefs.getString(HISTORY_KEY_PREFIX + (MAX_HISTORY_SIZE - 1 - index), null);
            if (str != null) {
                historyList.add(str);
            }
        }
        // The button text shows whether there is anything to clear.
        clearHistoryTextView.setText(getString(historyList.size() > 0 ? R.string.search_history_delete_all : R.string.search_history_null));
    }


    /**
     * 加载服务器热词
     */
    private void loadHotWords() {
        // The response is parsed as a JSON array of objects with a title field, and each title
        // becomes one cell of the hot-word grid.
        SearchRequest request = new SearchRequest(this, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        // clear页面原始数据集合
                        ListUtils.clearAll(gridTitles);

                        JSONArray resultArray = new JSONArray(response);
                        // Only whole rows of three are kept; for example 8 titles leave a
                        // remainder of 2, so the first 6 are shown.
                        int remainder = resultArray.length() % 3; //取余，只保留整行
                        for (int i = 0; i < resultArray.length() - remainder; i++) {
                            // A missing title throws JSONException, which ends parsing in the
                            // catch below; titles added before it stay in gridTitles.
                            String title = resultArray.getJSONObject(i).getString("title").trim();
                            gridTitles.add(title);
                        }
                        // Adapter and view work is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //初始化热词网格
                                if (gridTitles.size() > 0) {
                                    // The first load binds the adapter and the click listener;
                                    // later loads only notify the existing adapter.
                                    if (gridAdapter == null) {
                                        gridAdapter = new CommonAdapter<String>(SearchActivity.this, gridTitles, R.layout.layout_search_gridview_item) {
                                            @Override
                                            public void convert(ViewHolder holder, String item, int position) {
                                                holder.setText(R.id.id_search_gridView_text, item);
                                            }
                                        };
                                        searchGridView.setAdapter(gridAdapter);
                                        searchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                String text = gridTitles.get(position);
                                                // Setting the text fires the TextWatcher, so tapping
                                                // a hot word starts a delayed search for it.
                                                if (text != null) {
                                                    //设置用户输入框文本
                                                    searchEditText.setText(text);
                                                    searchEditText.setSelection(text.length());
                                                }

                                                Navigator.onGridItemClicked(SearchActivity.this, searchGridView);
                                            }
                                        });
                                    } else {
                                        gridAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the grid keeps whatever it showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request call, IOException e) {
            }
        });
        // Runs the request through the shared BackgroundTasks instance; the callback handles the
        // response.
        BackgroundTasks.getInstance().execute(request);
    }

    /**
     * 搜索
     *
     * @param query 用户输入的搜索关键字
     */
    private void search(final String query) {
        // Each delayed query sends its own request, so responses can arrive after the input has
        // changed; the handler below checks the text before using one.
        SearchRequest request = new SearchRequest(this, 0, query, new RequestCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // The lists are refilled and the adapter refreshed on the UI thread, since the
                // shown result adapter holds these same lists.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //输入框文本仍为本次搜索词时才处理结果
                        if (searchEditText.getText().toString().equals(query)) {
                            // clear本地集合
                            ListUtils.clearAll(groupTitles, articles, channels);

                            try {
                                // Parses with the Jackson ObjectMapper shared through
                                // BackgroundTasks.
                                ObjectMapper mapper = BackgroundTasks.getInstance().objectMapper;
                                JsonNode rootNode = mapper.readTree(response);

                                //解析channel 类型数据集合
                                JsonNode channelNode = rootNode.path(CHANNEL_TYPE);
                                // Jackson's path() returns a missing node instead of null for an
                                // absent field, and a missing node has size 0, so the size check
                                // is what skips an absent array.
                                if (channelNode != null && channelNode.size() > 0 && channelNode.isContainerNode()) {
                                    // Channels are parsed first, so whenever they exist their
                                    // title is groupTitles[0], which the scroll label logic
                                    // depends on.
                                    groupTitles.add(getResources().getString(R.string.search_channel));

                                    // The array binds straight into model objects; a binding
                                    // failure jumps to the catch below and skips the adapter
                                    // refresh.
                                    TingChannelModel[] channelModels = mapper.treeToValue(channelNode, TingChannelModel[].class);
                                    for (TingChannelModel channelModel : channelModels) {
                                        channels.add(channelModel);
                                    }
                                }

                                //解析article 类型数据集合
                                JsonNode articleNode = rootNode.path(ARTICLE_TYPE);
                                if (articleNode != null && articleNode.size() > 0 && articleNode.isContainerNode()) {
                                    groupTitles.add(getResources().getString(R.string.search_article));

                                    TingArticleModel[] articleModels = mapper.treeToValue(articleNode, TingArticleModel[].class);
                                    for (TingArticleModel articleModel : articleModels) {
                                        articles.add(articleModel);
                                    }
                                }

                                //刷新搜索结果数据
                                if (groupTitles.size() > 0) {
                                    if (resultAdapter == null) {
                                        resultAdapter = new SearchResultAdapter(SearchActivity.this, groupTitles, articles, channels);
                                        resultListView.setAdapter(resultAdapter);
                                    } else {
                                        //更新数据
                                        resultAdapter.notifyDataSetChanged();
                                    }

                                    //展开一级列表
                                    for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
                                        // Every group is expanded, matching the flat-position math
                                        // in onScroll.
                                        resultListView.expandGroup(i);
                                    }

                                    //切换至搜索结果视图
                                    showResultView();

                                    //更改当前搜索词
                                    currentQuery = query;
                                } else {
                                    // With no groups both panels are hidden and only the empty
                                    // message shows; currentQuery keeps its previous value.
                                    noInfoTextView.setVisibility(View.VISIBLE);

                                    searchLayout.setVisibility(View.GONE);
                                    resultLayout.setVisibility(View.GONE);

                                    // Back still returns to history here because onBackPressed
                                    // also checks whether the empty message is visible.
                                    resultsShown = false;
                                }
                            } catch (Exception e) {
                                // Parse and binding errors are only logged, and the views stay as
                                // they were.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Request call, IOException e) {
            }
        });
        BackgroundTasks.getInstance().execute(request);
    }


    //覆写返回键事件
    @Override
    public void onBackPressed() {
        // Back first leaves the result panel or the empty message for history; only from the
        // history panel does it close the screen.
        if (resultsShown || noInfoTextView.getVisibility() == View.VISIBLE) {
            showHistoryView();
        } else {
            //执行父类默认返回事件
            super.onBackPressed();
        }
    }
}
