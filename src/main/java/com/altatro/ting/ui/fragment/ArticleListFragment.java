/*
 * Shows one channel's articles in a paged, pull-to-refresh list topped by a header of channel
 * details, and lets the user subscribe, queue downloads or delete cached articles. When the view
 * is created, the fragment reads the channel id and offline flag from the host activity's intent
 * and loads the channel. It then fills the header and calls loadArticles, which either reads
 * offline articles through the content resolver or sends a paged network request whose callbacks
 * update the adapter on the UI thread. Local broadcasts trigger a reload after a VIP status
 * change, and they also start or stop a 300 ms loop that pushes download progress into the
 * adapter. The downloadMode and deleteMode flags make list clicks toggle ids in the adapter's
 * selection set instead of opening articles; download mode also removes the header, which shifts
 * every list position the context menu uses.
 */
package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.common.callback.CheckInCallback;
import com.altatro.common.callback.ResultCallback;
import com.altatro.common.callback.RequestCallback;
import com.altatro.ting.R;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.request.ArticleListRequest;
import com.altatro.ting.io.request.BaseRequest;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingChannelModel;
import com.altatro.ting.service.OfflineCacheService;
import com.altatro.ting.ui.ArticleListActivity;
import com.altatro.ting.ui.DownloadListActivity;
import com.altatro.ting.ui.LoginActivity;
import com.altatro.ting.ui.adapter.ArticleListAdapter;
import com.altatro.ting.ui.adapter.TextFilterListener;
import com.altatro.ting.ui.view.EndlessListView;
import com.altatro.ting.ui.view.LoadMoreListener;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.Navigator;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Arrays;

/**
 * Subclasses can change the adapter, the header and how requests are sent by overriding
 * createAdapter, addHeaderView and sendRequest.
 */
public class ArticleListFragment extends SherlockListFragment
        implements View.OnClickListener, TextFilterListener {

    /**
     * The selection modes of this list; a new instance starts with neither.
     */
    public boolean downloadMode = false;
    public boolean deleteMode = false;
    TextView downloadCountView;
    TextView createTimeView;
    private ImageView subscribeButton;
    private View rootView;
    protected ArticleListAdapter adapter;
    protected String channelId;
    protected EndlessListView articleListView;
    /**
     * Total article count taken from the intent; when above zero it decides whether more pages
     * remain, otherwise the size of the last page decides.
     */
    public int childCount;
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * Set while a page request is in flight, so the load-more callback does not start a second
     * request for the same scroll.
     */
    protected boolean isLoading;
    /**
     * Whether another page may exist; pushed to the list view so it knows to offer or stop
     * load-more.
     */
    protected boolean hasMore;
    /**
     * Id from the latest download-start broadcast; the polling runnable reschedules itself only
     * while this is non-null.
     */
    public String downloadingArticleId;
    TingChannelModel channel;
    ProgressDialog progressDialog;
    private View loadMoreView;
    private RelativeLayout headerView;
    ActionMode actionMode;
    View actionModeView;
    TextView actionModeTitle;
    /**
     * Offline lists come from the local store, so pull-to-refresh and paging are turned off for
     * them.
     */
    boolean offline;
    TextView titleView;
    TextView detailView;
    /**
     * Zero-based page of the most recent request: reset to 0 for a fresh load, incremented for
     * load-more, and stepped back by one on failure.
     */
    protected int pageIndex = 0;
    /**
     * A VIP status change reloads the first page with fullRefresh set, so the request skips the
     * cache and fetches what the new status allows.
     */
    private BroadcastReceiver vipStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadArticles(false, true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receivers are registered in onCreate and unregistered in onDestroy, so they outlive view
        // recreation but not the fragment.
        IntentFilter intentFilter = new IntentFilter("com.altatro.ting.vip_status_changed");
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(vipStatusReceiver, intentFilter);

        // One receiver handles both the start and finish actions and tells them apart by the
        // intent's action.
        IntentFilter downloadIntentFilter = new IntentFilter("com.altatro.article_download_finish");
        downloadIntentFilter.addAction("com.altatro.download_article_start");
        LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(downloadReceiver, downloadIntentFilter);
    }

    /**
     * Every 300 ms, copies the static progress value from OfflineCacheService into the adapter.
     * The loop stops when the finish broadcast removes it from the list view's queue, or when it
     * runs while downloadingArticleId is null.
     */
    Runnable pollDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (downloadingArticleId != null) {
                if (adapter != null) {
                    adapter.setDownloadProgress(OfflineCacheService.downloadProgress);
                }
                articleListView.postDelayed(pollDownloadRunnable, 300);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_articlelist, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must exist before listeners are bound, and loadChannel runs last because its
        // callback calls loadArticles, which uses the adapter built in initViews.
        initViews(view, getLayoutInflater(savedInstanceState));

        bindListeners(view);

        loadChannel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The header is added before setAdapter is called, because older ListView versions do not
     * accept a header once an adapter is set.
     */
    protected void initViews(View view, LayoutInflater inflater) {
        setHasOptionsMenu(true);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.app_color, R.color.app_color, R.color.app_color);

        // getListView returns the layout's list, which must be an EndlessListView for this cast
        // and for the load-more callback to work.
        articleListView = (EndlessListView) getListView();
        registerForContextMenu(articleListView);

        // The custom action mode view is inflated once; a tap on its title goes to onClick, which
        // opens the download list.
        actionModeView = inflater.inflate(R.layout.actionmode_customview, null);
        actionModeTitle = (TextView) actionModeView.findViewById(R.id.download_actionmode_title);
        actionModeTitle.setOnClickListener(this);

        loadMoreView = getSherlockActivity().getLayoutInflater().inflate(R.layout.load_more_article_cell, null);
        headerView = (RelativeLayout) inflater.inflate(R.layout.article_list_header_view, null);
        titleView = (TextView) headerView.findViewById(R.id.title_textview);
        detailView = (TextView) headerView.findViewById(R.id.detail_textview);
        downloadCountView = (TextView) headerView.findViewById(R.id.download_count_view);
        createTimeView = (TextView) headerView.findViewById(R.id.create_time_view);
        subscribeButton = (ImageView) headerView.findViewById(R.id.subscribe_action_button);

        addHeaderView();

        // Missing extras give a null channel id, offline false and childCount 0; childCount 0
        // makes hasMore depend on page size.
        Intent intent = getSherlockActivity().getIntent();
        channelId = intent.getStringExtra("channelId");
        offline = intent.getBooleanExtra("offline", false);
        childCount = intent.getIntExtra("childCount", 0);

        // In offline mode the empty text is hidden here, and the swipe gesture is disabled because
        // offline data has no network refresh.
        if (offline) {
            swipeRefresh.setEnabled(false);
            view.findViewById(R.id.empty_textview).setVisibility(View.GONE);
        }

        adapter = createAdapter();
        articleListView.setAdapter(adapter);
    }

    protected ArticleListAdapter createAdapter() {
        return new ArticleListAdapter(getSherlockActivity(), false);
    }

    protected void bindListeners(View view) {
        subscribeButton.setOnClickListener(this);
        // Pull-to-refresh reloads the first page and bypasses the cache.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadArticles(false, true);
            }
        });

        // When the list scrolls to its end: in offline mode paging is switched off; otherwise a
        // next page is requested only if none is in flight and more may exist.
        articleListView.setMoreCallBack(new LoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (offline) {
                    articleListView.setHasMore(false);
                } else if (!isLoading && hasMore) {
                    loadArticles(true, false);
                }
            }
        });
    }

    /**
     * The channel callback may run off the UI thread, so the result is stored first and all view
     * work is posted to the UI thread. That work is skipped if the fragment is no longer attached.
     * Title and excerpt are set only when non-empty, so the layout's default text stays otherwise.
     */
    protected void loadChannel() {
        AppConfig.loadChannel(getSherlockActivity().getContentResolver(), channelId, new CheckInCallback<TingChannelModel>() {
            @Override
            public void onResult(boolean success, final TingChannelModel model) {
                channel = model;
                final Activity activity = getSherlockActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(channel.title)) {
                                titleView.setText(channel.title);
                            }
                            if (!TextUtils.isEmpty(channel.excerpt)) {
                                detailView.setText(channel.excerpt);
                            }
                            downloadCountView.setText(channel.downloadCount());
                            createTimeView.setText(Navigator.formatTime(channel.update_time));
                            updateSubscribeIcon();
                            // Articles are loaded only after the channel is known, because the
                            // offline path passes the channel to the store query.
                            loadArticles(false, false);
                        }
                    });
                }

            }
        });

    }

    /**
     * Shows the action a tap would take: the unsubscribe icon while subscribed, the subscribe icon
     * otherwise.
     */
    final void updateSubscribeIcon() {
        if (channel.subscribed) {
            subscribeButton.setImageResource(R.drawable.btn_unsubscribe_icon);
        } else {
            subscribeButton.setImageResource(R.drawable.btn_subscribe_icon);
        }
    }

    /**
     * On a start action, records the article id, hands it to the adapter and begins the 300 ms
     * progress loop. Any other action in the filter (the finish action) stops the loop and passes
     * -1 as progress. Both cases then reload cached states from the database.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.altatro.download_article_start".equals(intent.getAction())) {
                if (adapter != null && getActivity() != null) {
                    downloadingArticleId = intent.getStringExtra("downloadArticleId");
                    if (adapter != null) {
                        adapter.setDownloadingId(downloadingArticleId);
                        articleListView.postDelayed(pollDownloadRunnable, 300);
                    }
                }
            } else {
                // Removing the callback ends the polling even though downloadingArticleId keeps
                // its value.
                articleListView.removeCallbacks(pollDownloadRunnable);
                adapter.setDownloadProgress(-1);
            }
            // Runs for both actions so cache flags in the list match the database after each start
            // or finish.
            refreshCachedStates();
        }
    };

    /**
     * For each article in the adapter, looks up its stored copy by uuid and puts that copy in its
     * place, so download and cache flags come from the database. Articles with no stored row keep
     * their current model. The lookup runs one query per article, then the list is redrawn once.
     * Nothing happens if the fragment is detached.
     */
    final void refreshCachedStates() {
        if (getActivity() != null) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            for (int i = 0; i < adapter.getArticleCount(); i++) {
                TingArticleModel model = adapter.getArticle(i);
                TingArticleModel dbArticleModel = AppConfig.getArticle(contentResolver, model.uuid);
                if (dbArticleModel != null) {
                    adapter.setArticle(i, dbArticleModel);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * loadMore chooses between the next page and page 0; fullRefresh forces a network-only
     * request. For example, with pageIndex 1, loadArticles(true, false) requests page 2 with the
     * network-else-cache policy. Any active text filter is cleared first, both in the adapter and
     * in the host activity, so the new data is shown unfiltered.
     */
    public void loadArticles(final boolean loadMore, boolean fullRefresh) {
        adapter.setFilterText("");
        ((ArticleListActivity)getActivity()).resetFilter();
        if (offline) {
            // Offline data replaces the whole list in one step; isLoading, pageIndex and hasMore
            // are left untouched.
            adapter.setArticles(AppConfig.getOfflineArticles(getActivity().getContentResolver(), channel));
            adapter.notifyDataSetChanged();
        } else {
            if (!loadMore) {
                pageIndex = 0;
            } else {
                pageIndex++;
            }
            isLoading = true;
            // The page captured for this request lets the callbacks tell a current response from
            // one that a later load has overtaken.
            final int requestPage = pageIndex;
            ArticleListRequest request = new ArticleListRequest(getSherlockActivity(),
                    BaseRequest.CACHE_POLICY_NETWORK_ELSE_CACHE, channelId, pageIndex, 20, new RequestCallback<TingArticleModel[]>() {
                @Override
                public void onSuccess(final TingArticleModel[] models) {
                    // ignore results of a page request that a later load has replaced
                    if (requestPage == pageIndex) {
                        final Activity activity = getSherlockActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = true;
                                    // Stops the swipe spinner whether or not the response carried
                                    // articles.
                                    swipeRefresh.setRefreshing(false);
                                    if (models != null) {
                                        // The first page replaces the list and later pages
                                        // append to it, even when a refresh has reset
                                        // pageIndex since the check above.
                                        if (requestPage == 0) {
                                            adapter.clearArticles();
                                        }
                                        adapter.addArticles(Arrays.asList(models));
                                        // With a known total, for example childCount 45, pages of
                                        // 20, 20 and 5 give counts of 20, 40 and 45, and hasMore
                                        // turns false at 45. Without a total, a full page of 20
                                        // (more than 19) assumes another page exists, while a page
                                        // of 12 ends paging.
                                        if (childCount > 0) {
                                            hasMore = adapter.getArticleCount() < childCount;
                                        } else {
                                            hasMore = models.length > 19;
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Applied even when models is null, so the list view follows
                                    // the previous hasMore value.
                                    articleListView.setHasMore(hasMore);
                                    updateEmptyView();
                                    isLoading = false;
                                }
                            });
                        }
                    }
                }

                // On failure, paging is disabled, the page index is stepped back and a toast is
                // shown. For example, if page 3 fails, pageIndex returns to 2, so the next
                // load-more asks for page 3 again; a failed page 0 stays at 0.
                @Override
                public void onFailure(Request request, final IOException e) {
                    final Activity activity = getSherlockActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getSherlockActivity() != null) {
                                    swipeRefresh.setRefreshing(false);
                                    hasMore = false;
                                    pageIndex = pageIndex - 1 < 0 ? 0 : pageIndex - 1;
                                    articleListView.setHasMore(hasMore);
                                    if (getActivity() != null) {
                                        Toast.makeText(getSherlockActivity(),
                                                getString(R.string.toast_load_article_list_error), Toast.LENGTH_SHORT).show();
                                    }
                                    // Any pending retry is removed first, so repeated failures
                                    // leave only one. After 600 ms the retry turns hasMore back
                                    // on, so scrolling to the end tries again.
                                    articleListView.removeCallbacks(retryLoadRunnable);
                                    articleListView.postDelayed(retryLoadRunnable, 600);
                                    updateEmptyView();
                                    isLoading = false;
                                }
                            }
                        });
                    }
                }
            });

            // The policy is changed after construction but before sending, so a full refresh never
            // serves cached pages.
            if (fullRefresh) {
                request.cachePolicy = BaseRequest.CACHE_POLICY_NETWORK_ONLY;
            }
            sendRequest(request);
        }
    }

    /**
     * Runs the request on the shared background executor; subclasses can override this to send
     * requests another way.
     */
    protected void sendRequest(ArticleListRequest request) {
        BackgroundTasks.getInstance().execute(request);
    }

    /**
     * Re-enables load-more after a failure without starting a request itself; the next scroll to
     * the end triggers one.
     */
    protected Runnable retryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            hasMore = true;
            articleListView.setHasMore(hasMore);
        }
    };

    /**
     * Shows the empty message when there is no adapter or it reports no rows, and hides it
     * otherwise.
     */
    protected void updateEmptyView() {
        TextView textView = (TextView) rootView.findViewById(R.id.empty_textview);
        if (adapter == null || adapter.getCount() == 0) {
            textView.setText(R.string.empty_cache_empty);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 2 reloads from the network, item 3 starts download selection and item 4 starts
        // delete selection; every item is then passed to the superclass.
        switch (item.getItemId()) {
            case 2:
                loadArticles(false, true);
                break;
            case 3:
                startDownloadSelection();
                break;
            case 4:
                deleteMode = true;
                // Unlike download mode, delete mode keeps the header, so list positions stay
                // shifted by one.
                actionMode = getSherlockActivity().startActionMode(new DeleteActionModeCallback(this));

                // Looks up the close button first by ActionBarSherlock's id, then by the platform
                // id resolved by name for a native action mode.
                LinearLayout v = (LinearLayout) getSherlockActivity().findViewById(R.id.abs__action_mode_close_button);
                if (v == null) {
                    int closeButtonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
                    v = (LinearLayout) getSherlockActivity().findViewById(closeButtonId);
                }
                // Relabels the close button's second child, its text, to the delete label.
                if (v != null && v.getChildCount() > 1) {
                    TextView textView = (TextView) v.getChildAt(1);
                    if (textView != null) {
                        textView.setText("删除");
                    }
                }

                // Tapping the relabelled close button only ends the action mode; the delete action
                // mode callback does the rest.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Matches the two registrations in onCreate.
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(vipStatusReceiver);
        super.onDestroy();
    }

    /**
     * Offers item 2 (delete cache) for a cached article and item 1 (download) for any other
     * article. The load-more footer gets no menu. For example, long-pressing position 3 outside
     * download mode maps to article 2 because of the header. Exceptions are printed, and the
     * superclass still builds its part of the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (v != loadMoreView) {
                int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
                // the header view takes the first position unless it was removed for download mode
                if (!downloadMode) {
                    index--;
                }
                // Positions past the last article, such as the footer, add nothing.
                if (adapter.getArticleCount() > index) {
                    TingArticleModel articleModel = adapter.getArticle(index);
                    if (articleModel.isCached()) {
                        menu.add(0, 2, 0, getString(R.string.menu_delete_cache));
                    } else {
                        menu.add(0, 1, 0, getString(R.string.alert_download));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Recomputes the article index exactly as onCreateContextMenu does; both must follow the same
     * header rule or the action hits the wrong article.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (item.getItemId() == 1) {
                int index = menuInfo.position;
                if (!downloadMode) {
                    index--;
                }
                if (adapter.getArticleCount() > index) {
                    TingArticleModel articleModel = adapter.getArticle(index);
                    // Starts the download, then redraws so the row can show its new state.
                    AppConfig.downloadArticle(getSherlockActivity().getContentResolver(), articleModel, getActivity());
                    adapter.notifyDataSetChanged();
                }
            } else if (item.getItemId() == 2) {
                int index = menuInfo.position;
                if (!downloadMode) {
                    index--;
                }
                if (adapter.getArticleCount() > index) {
                    TingArticleModel articleModel = adapter.getArticle(index);
                    // Deletes the stored copy, then removes the row, since this list shows it only
                    // while it is cached.
                    AppConfig.deleteArticleCache(getSherlockActivity().getContentResolver(), articleModel);
                    adapter.removeArticle(index);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Reads the item through the list's own adapter, which accounts for header positions, so no
     * index shift is applied here. The header row yields no article model and is ignored.
     * Exceptions from any branch are printed, not thrown.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            if (v == loadMoreView) {
                l.setSelected(false);
            } else {
                TingArticleModel articleModel = (TingArticleModel) l.getAdapter().getItem(position);
                if (articleModel != null) {
                    if (downloadMode) {
                        // In download mode, an article with a non-zero offline_cache value or one
                        // that cannot be cached is refused with a toast. Any other article toggles
                        // in the selection set, and the action mode title shows the new count.
                        if (articleModel.offline_cache != 0) {
                            Toast.makeText(getSherlockActivity(), getSherlockActivity().getString(R.string.article_is_downloadlist), Toast.LENGTH_LONG).show();
                        } else if (!articleModel.isCacheable()) {
                            Toast.makeText(getSherlockActivity(), getSherlockActivity().getString(R.string.article_is_download_not_support), Toast.LENGTH_LONG).show();
                        } else {
                            if (adapter.selectedIds.contains(articleModel.uuid)) {
                                adapter.selectedIds.remove(articleModel.uuid);
                            } else {
                                adapter.selectedIds.add(articleModel.uuid);
                            }

                            if (actionMode != null && actionModeTitle != null) {
                                actionModeTitle.setText("选中: " + adapter.selectedIds.size());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else if (deleteMode) {
                        if (adapter.selectedIds.contains(articleModel.uuid)) {
                            adapter.selectedIds.remove(articleModel.uuid);
                        } else {
                            adapter.selectedIds.add(articleModel.uuid);
                        }

                        if (actionMode != null && actionModeTitle != null) {
                            actionModeTitle.setText("选中: " + adapter.selectedIds.size());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Outside both modes a tap opens the article; a failure to open is
                        // printed.
                        try {
                            Navigator.openArticle(getSherlockActivity(), articleModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The subscribe icon toggles the subscription; the action mode title opens the download list.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.subscribe_action_button) {
            onSubscribeClick();
        } else if (view.getId() == R.id.download_actionmode_title) {
            startActivity(new Intent(getSherlockActivity(), DownloadListActivity.class));
        }
    }

    /**
     * Subclasses can override this to change or drop the header; exceptions are printed rather
     * than thrown.
     */
    protected void addHeaderView() {
        try {
            articleListView.addHeaderView(headerView);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A user who is not logged in is sent to the login screen and shown a toast. Otherwise a
     * blocking progress dialog is shown while the subscription toggles. The callback dismisses the
     * dialog on the UI thread, redraws the icon from channel.subscribed on success and shows a
     * success or error toast. The dialog stays open if the fragment is gone when the callback
     * arrives.
     */
    private void onSubscribeClick() {
        try {
            if (!AccountUtils.isLoggedIn()) {
                startActivity(new Intent(getSherlockActivity(), LoginActivity.class));
                Toast.makeText(getSherlockActivity(), getSherlockActivity().getString(R.string.channel_sub_not_login), Toast.LENGTH_LONG).show();
            } else {
                showProgressDialog();
                AppConfig.toggleSubscription(getSherlockActivity().getContentResolver(), channel, new ResultCallback<String>() {
                    @Override
                    public void onResult(final boolean success, String message) {
                        final Activity activity = getSherlockActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    progressDialog.dismiss();
                                    if (success) {
                                        updateSubscribeIcon();
                                        if (getActivity() != null) {
                                            Toast.makeText(getSherlockActivity(), getString(R.string.toast_common_network_operation_success), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (getActivity() != null) {
                                            Toast.makeText(getSherlockActivity(), getString(R.string.toast_common_network_operation_error), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters download selection: the header is removed, which makes context menu positions map
     * directly to articles. An action mode is started, and its close button is restyled to an
     * accept icon and a start-download label. Tapping that button ends the action mode and queues
     * every selected id for download. It then clears the selection, leaves download mode and puts
     * the header back.
     */
    private void startDownloadSelection() {
        downloadMode = true;
        articleListView.removeHeaderView(headerView);
        actionMode = getSherlockActivity().startActionMode(new DownloadActionModeCallback(this));

        try {
            LinearLayout v = (LinearLayout) getSherlockActivity().findViewById(R.id.abs__action_mode_close_button);
            if (v == null) {
                int closeButtonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
                v = (LinearLayout) getSherlockActivity().findViewById(closeButtonId);
            }
            if (v != null) {
                try {
                    if (v.getChildCount() > 0) {
                        ImageView imgView = (ImageView) v.getChildAt(0);
                        if (imgView != null) {
                            imgView.setImageResource(R.drawable.ic_action_accept);
                        }
                    }
                    if (v.getChildCount() > 1) {
                        TextView textView = (TextView) v.getChildAt(1);
                        if (textView != null) {
                            textView.setText(getString(R.string.actionbar_start_download_selected));
                        }
                    }
                } catch (Exception e) {
                }
            }

            assert v != null;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    // A download is requested only when something is selected; the selection is
                    // cleared either way.
                    if (adapter.selectedIds.size() > 0) {
                        AppConfig.downloadArticles(getSherlockActivity().getContentResolver(), adapter.selectedIds.toArray(new String[adapter.selectedIds.size()]), getActivity());
                        adapter.notifyDataSetChanged();
                    }
                    adapter.selectedIds.clear();
                    // downloadMode may already be false here, if checkVipAndDownload ran first;
                    // then the header is not added back by this path.
                    if (downloadMode) {
                        downloadMode = false;
                        addHeaderView();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A VIP user leaves download mode, the action mode ends and the whole-channel download dialog
     * appears. Any other user stays in download mode and sees the VIP purchase alert.
     */
    final void checkVipAndDownload() {
        try {
            if (AccountUtils.isVip()) {
                downloadMode = false;
                if (actionMode != null) {
                    actionMode.finish();
                }
                showDownloadDialog();
            } else {
                downloadMode = true;
                Navigator.showVipAlert(getSherlockActivity(), R.string.article_download_alert_vip_msg_buy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation with a message that includes the channel's child_count. Confirming
     * shows the progress dialog and downloads the whole channel. The callback shows the returned
     * message, refreshes cached states and dismisses the dialog on the UI thread. Cancel only
     * closes the dialog.
     */
    public void showDownloadDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getSherlockActivity()).create();

        alertDialog.setTitle(getSherlockActivity().getString(R.string.showDownloadAlert_title));
        alertDialog.setMessage(String.format(getSherlockActivity().getString(R.string.showDownloadAlert_msg), channel.child_count));
        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                AppConfig.downloadChannel(getSherlockActivity().getContentResolver(), channel, new ResultCallback<String>() {
                    @Override
                    public void onResult(boolean success, final String message) {
                        final Activity activity = getSherlockActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getSherlockActivity() != null) {
                                    Toast.makeText(getSherlockActivity(), message, Toast.LENGTH_SHORT).show();
                                    refreshCachedStates();
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }, getActivity());
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Any earlier dialog is dismissed first, so at most one is open. The dialog cannot be
     * cancelled by the user, so every caller must dismiss it from its callback.
     */
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getSherlockActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_waiting));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Forwards filter text to the adapter; loadArticles clears it again on every load.
     */
    @Override
    public void filterText(String text) {
        adapter.setFilterText(text);
    }
}
