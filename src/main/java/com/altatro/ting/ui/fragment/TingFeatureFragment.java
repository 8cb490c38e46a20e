/*
 * Builds the home screen: a banner carousel of recommended articles sits as a header above an
 * expandable list of tags and their channels, and one homepage request fills both. onViewCreated
 * sets up views, adapters, listeners and a local broadcast receiver, and loadData then runs the
 * request on a background executor. Its callback moves onto the UI thread to swap in the article
 * and tag lists, set up ads and refresh the dot indicator. Pull-to-refresh, the broadcasts and
 * refresh() all lead to loadData(true). A self-reposting runnable advances the banner every six
 * seconds until onDestroy sets destroyed.
 */
package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.altatro.dict.util.NetworkUtils;
import com.altatro.common.callback.RequestCallback;
import com.altatro.ting.R;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingChannelModel;
import com.altatro.ting.io.model.TingHomepageModel;
import com.altatro.ting.io.model.TingTagModel;
import com.altatro.ting.io.request.BaseRequest;
import com.altatro.ting.io.request.HomepageLoadRequest;
import com.altatro.ting.ui.PagerContainer;
import com.altatro.ting.ui.adapter.ChannelTagAdapter;
import com.altatro.ting.ui.view.CountIndicatorView;
import com.altatro.ting.ui.view.FeatureViewPager;
import com.altatro.ting.ui.view.SwipeLockListener;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.Analytics;
import com.altatro.ting.util.Navigator;
import com.altatro.ting.util.StartupTasks;
import com.squareup.okhttp.Request;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.ViewBinder;
import com.youdao.sdk.nativeads.YouDaoNativeAdLoadedListener;
import com.youdao.sdk.nativeads.YouDaoNativeAdPositioning;
import com.youdao.sdk.nativeads.YouDaoNativeAdRenderer;
import com.youdao.sdk.nativeads.YouDaoStreamAdPlacer;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;

/**
 * 这个Fragment的作用是使用ViewPager和ListView形成首页的主体数据
 */
public class TingFeatureFragment extends BaseFragment {
    /**
     * Banner height as a fraction of its width: on a 1080 px wide screen, bannerHeight is
     * (int)(1080 * 0.5555556) = 600.
     */
    private float ratio = 0.5555556f;
    FeatureViewPager pager;
    CountIndicatorView dotIndicator;
    SwipeRefreshLayout swipeRefresh;
    private LinearLayout headerView;
    ExpandableListView listView;

    ChannelTagAdapter listAdapter;
    FeaturePagerAdapter pagerAdapter;
    YouDaoStreamAdPlacer adPlacer;


    /**
     * Divisor for the dot count in updateIndicator; at 1, each pager item gets its own dot.
     */
    int itemsPerPage = 1;

    /**
     * Set in onDestroy; autoScrollTask checks it before doing anything, and so before reposting
     * itself, which ends the chain of delayed posts.
     */
    boolean destroyed = false;
    /**
     * Written by onPageScrolled, which also fires while the task's own setCurrentItem animates.
     * The 5500 ms threshold sits below the 6000 ms period, so the next tick still advances if that
     * animation ended within 500 ms.
     */
    long lastTouchTime;
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                PagerAdapter adapter = pager.getAdapter();
                if (adapter != null) {
                    if (System.currentTimeMillis() - lastTouchTime > 5500 && adapter.getCount() > 0) {
                        // Wraps to the first page: with 4 items at position 3, (3 + 1) % 4 = 0.
                        pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
                    }
                }
                // Reposts whether or not it advanced, so a recent touch only skips one tick; the
                // first post is made in initAdapters.
                pager.postDelayed(this, 6000);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initAdapters and registerReceivers, which use the pager, list, refresh
        // layout and indicator assigned here.
        setupViews(view, getLayoutInflater(savedInstanceState));
        initAdapters();
        registerReceivers();

        // 启动时的常规任务
        new StartupTasks(getActivity()).run();
        Analytics.init(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made in registerReceivers during onViewCreated, so each view
        // lifetime registers and unregisters the receiver once.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(vipStatusReceiver);
        // The ad placer is destroyed, and these are cleared with the views. Callbacks that can
        // outlive the view check pagerAdapter for null.
        pagerAdapter = null;
        listAdapter = null;
        if (adPlacer != null) {
            adPlacer.destroy();
        }
        adPlacer = null;
    }

    private void setupViews(View view, LayoutInflater layoutInflater) {
        // Inflated without a parent and added as a list header, so the banner scrolls away with
        // the list.
        headerView = (LinearLayout) layoutInflater.inflate(R.layout.layout_feature_viewpager, null);
        pager = (FeatureViewPager) headerView.findViewById(R.id.feature_viewPager);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.app_color, R.color.app_color, R.color.app_color);
        listView = (ExpandableListView) view.findViewById(R.id.list);
        listView.addHeaderView(headerView);
        listView.setGroupIndicator(null);
        listView.setDividerHeight(0);
        dotIndicator = (CountIndicatorView) headerView.findViewById(R.id.dot_indicator);
        dotIndicator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the indicator steps to the next page and wraps: with count 3 and dot 2
                // selected, 2 + 1 is not below 3, so item 0 is shown.
                int count = pagerAdapter.getCount();
                if (count != 0) {
                    final int position = dotIndicator.getNumberSelected();
                    if (position + 1 < count) {
                        pager.setCurrentItem(position + 1);
                    } else {
                        pager.setCurrentItem(0);
                    }
                }
            }
        });
        layoutPager(view);
    }

    /**
     * Sizes the banner from the screen. Normally it is full width at ratio height. If that would
     * pass a third of the screen height, the height is capped there and the page width shrunk to
     * keep the ratio. When more than two such pages plus margins fit across, the pager narrows,
     * keeps 5 pages offscreen and stops clipping children so neighbours show. Example: 1920 x 1080
     * gives 1066, capped to 360, page width 647, and (647 + 15) * 2 + 10 = 1334 < 1920.
     */
    private void layoutPager(View view) {
        int width = Navigator.getScreenWidth(getActivity());
        final int height = Navigator.getScreenHeight(getActivity());
        int bannerHeight = (int) (width * ratio);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, bannerHeight);

        if (bannerHeight > (height / 3)) {
            bannerHeight = Math.min(bannerHeight, (Navigator.getScreenHeight(getActivity()) / 3));
            int pageWidth = (int) (bannerHeight / ratio);
            if (width > ((pageWidth + 15) * 2 + 10)) {
                pager.setPageMargin(15);
                pager.setOffscreenPageLimit(5);
                pager.setClipChildren(false);
                params = new FrameLayout.LayoutParams(pageWidth, bannerHeight);
                PagerContainer pagerContainer = (PagerContainer) headerView.findViewById(R.id.pager_container);
                pagerContainer.setClipEnabled(true);
            }
        } else {
            pager.setPageMargin(0);
        }
        // Applies whichever params were chosen above; the full-width params built first stay in
        // use unless the narrow case replaced them.
        pager.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width and height change on rotation, so the banner is sized again from the
        // current view.
        layoutPager(getView());
    }

    private void initAdapters() {
        pagerAdapter = new FeaturePagerAdapter(this, getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Starts the auto-scroll loop six seconds after the adapter is attached.
        pager.postDelayed(autoScrollTask, 6000);

        listAdapter = new ChannelTagAdapter(getActivity());
        listView.setAdapter(listAdapter);

        // First load, so the request may fall back on the saved answer.
        loadData(false);
    }

    @Override
    public void onDestroy() {
        // Set before super so any pending autoScrollTask run stops without reposting.
        destroyed = true;
        super.onDestroy();
    }

    private void registerReceivers() {
        setPagerListeners();
        setListeners();

        // Both the VIP-status action and the network-error refresh action reach the same receiver,
        // and each one triggers a network-only reload.
        IntentFilter filter = new IntentFilter("com.altatro.ting.vip_status_changed");
        filter.addAction("network_error_refresh");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(vipStatusReceiver, filter);
    }

    private void setListeners() {
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children are channel models from the adapter; returning true marks the click as
                // handled.
                TingChannelModel channelModel = (TingChannelModel) listAdapter.getChild(groupPosition, childPosition);
                Navigator.openChannel(getActivity(), channelModel);
                return true;
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the list does not collapse or expand the
                // group; groups stay as loadData expanded them.
                TingTagModel tag = listAdapter.tags.get(groupPosition);
                Navigator.openTag(getActivity(), tag);
                return true;
            }
        });
    }

    private void setPagerListeners() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Without ads, the dot index is the page position modulo the article count; with a
                // placer, the modulo uses the placer's adjusted count for that many articles, so
                // positions taken by ad slots still map onto the indicator.
                if (adPlacer == null) {
                    dotIndicator.setNumberSelected(pager.getCurrentItem() % pagerAdapter.articles.size());
                } else {
                    dotIndicator.setNumberSelected(pager.getCurrentItem() % adPlacer.getAdjustedCount(pagerAdapter.articles.size()));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                lastTouchTime = System.currentTimeMillis();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pull-to-refresh is turned off as soon as the banner is touched, so a horizontal
                // drag is not taken as a refresh. It is turned back on only when the touch ends, at
                // ACTION_UP or ACTION_CANCEL.
                swipeRefresh.setEnabled(false);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        swipeRefresh.setEnabled(true);
                        break;
                }
                // Returns false so the pager still receives the touch and can swipe.
                return false;
            }
        });

        // While the pager reports its swipe as locked, pull-to-refresh is off, and it is back on
        // when the lock is released.
        pager.swipeLockListener = new SwipeLockListener() {
            @Override
            public void onSwipeLockChanged(boolean swipeLocked) {
                if (swipeLocked) {
                    Log.d("actionListener", "enable");
                } else {
                    Log.d("actionListener", "disable");
                }
                swipeRefresh.setEnabled(!swipeLocked);
            }
        };
    }

    /**
     * 接收用户等级变化及网络错误的刷新通知
     */
    BroadcastReceiver vipStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    public void refresh() {
        refreshData();
    }

    /**
     * Every refresh path goes through here to a network-only load.
     */
    final void refreshData() {
        loadData(true);
    }

    private void loadData(boolean refresh) {
        // A refresh asks the network only; the first load falls back on the saved answer.
        int cachePolicy = refresh ? BaseRequest.CACHE_POLICY_NETWORK_ONLY : BaseRequest.CACHE_POLICY_NETWORK_ELSE_CACHE;
        // Callbacks may arrive after the fragment has left its activity; a null activity drops the
        // result, and the UI work is posted to the main thread.
        HomepageLoadRequest request = new HomepageLoadRequest(getActivity(), cachePolicy, new RequestCallback<TingHomepageModel>() {
            @Override
            public void onSuccess(final TingHomepageModel model) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        if (model == null) {
                            // A null model shows the network error screen only when the banner is
                            // empty and the device is offline; otherwise the data already shown
                            // stays.
                            if ((pagerAdapter == null || pagerAdapter.getCount() == 0) && !NetworkUtils.isConnected(getActivity())) {
                                Navigator.showNetworkError(getActivity());
                            }
                        } else if (pagerAdapter != null) {
                            // Articles must be set before setupAds, which sizes the ad placer from
                            // articles.size(), and both adapters must be notified before
                            // updateIndicator reads their counts.
                            AppConfig.ads = model.ads;
                            pagerAdapter.articles = Arrays.asList(model.recommendArticle);
                            listAdapter.tags = Arrays.asList(model.recommendTag);
                            setupAds();
                            pager.invalidate();
                            pagerAdapter.notifyDataSetChanged();
                            listAdapter.notifyDataSetChanged();
                            updateIndicator();
                            if (listAdapter.tags.size() > 0) {
                                listAdapter.notifyDataSetChanged();
                                if (model.resourceUpdated) {
                                    showMessage(getResources().getString(R.string.info_load_refresh_success));
                                }
                                // Expands every group so channels are visible at once; group
                                // clicks are consumed, so they stay expanded.
                                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                                    listView.expandGroup(i);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Request request, final IOException e) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the previous content stays and only a message is shown.
                        showMessage(getResources().getString(R.string.info_load_refresh_fail));
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
        // Runs the request off the UI thread on the shared background executor.
        BackgroundTasks.getInstance().execute(request);
    }

    final void updateIndicator() {
        // Math.max(1, ...) keeps the modulo defined with no articles: item 0 % 1 selects dot 0.
        dotIndicator.setNumberOfItems(pagerAdapter.getCount() / itemsPerPage);
        if (adPlacer == null) {
            dotIndicator.setNumberSelected(pager.getCurrentItem() % Math.max(1, pagerAdapter.articles.size()));
        } else {
            dotIndicator.setNumberSelected(pager.getCurrentItem() % Math.max(1, adPlacer.getAdjustedCount(pagerAdapter.articles.size())));
        }
    }

    /**
     * VIP users get any existing placer torn down. For others, an existing placer only has its
     * item count updated, and otherwise a placer is built when the configured homepage position
     * allows it.
     */
    final void setupAds() {
        if (AccountUtils.isVip()) {
            if (adPlacer != null) {
                adPlacer.destroy();
                adPlacer = null;
            }
        } else {
            if (adPlacer != null) {
                adPlacer.setItemCount(pagerAdapter.articles.size());
            } else {
                // The configured position is a string; a negative value turns banner ads off, and
                // a non-integer string makes Integer.valueOf throw NumberFormatException.
                int homepageAdsPosition = Integer.valueOf(AppConfig.getAdPosition("home"));
                if (homepageAdsPosition >= 0) {
                    // One fixed ad slot at the configured pager position.
                    YouDaoNativeAdPositioning adPositioning = YouDaoNativeAdPositioning.newBuilder().addFixedPosition(homepageAdsPosition).build();
                    adPlacer = new YouDaoStreamAdPlacer(getActivity(), adPositioning);
                    // Ads are drawn with the same page layout as articles, binding the title and
                    // big image views.
                    YouDaoNativeAdRenderer adRenderer = new YouDaoNativeAdRenderer(
                            new ViewBinder.Builder(R.layout.layout_viewpager_fragment)
                                    .titleId(R.id.article_title_view)
                                    .mainImageId(R.id.article_big_image_view)
                                    .build()
                    );
                    adPlacer.setItemCount(pagerAdapter.articles.size());
                    adPlacer.registerAdRenderer(adRenderer);
                    // Loading or removing an ad changes the page count, so the pager and indicator
                    // are refreshed; the null check covers ads arriving after onDestroyView.
                    adPlacer.setAdLoadedListener(new YouDaoNativeAdLoadedListener() {
                        @Override
                        public void onAdLoaded(int i) {
                            pager.invalidate();
                            if (pagerAdapter != null) {
                                pagerAdapter.notifyDataSetChanged();
                                updateIndicator();
                            }
                        }

                        @Override
                        public void onAdRemoved(int i) {
                            pager.invalidate();
                            if (pagerAdapter != null) {
                                pagerAdapter.notifyDataSetChanged();
                                updateIndicator();
                            }
                        }
                    });

                    EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                            RequestParameters.NativeAdAsset.TITLE,
                            RequestParameters.NativeAdAsset.TEXT,
                            RequestParameters.NativeAdAsset.MAIN_IMAGE,
                            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
                    RequestParameters mRequestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
                    // The placement id comes from a string resource, and the request asks for
                    // title, text, main image and call-to-action assets.
                    adPlacer.loadAds(getString(R.string.youdao_home_banner), mRequestParameters);
                }

                // Runs whenever no placer existed on entry, even when banner ads are off, so the
                // tag list's ad position is set on its own.
                listAdapter.setAdPosition(AppConfig.getAdPosition("tag"));
            }
        }

    }
}
