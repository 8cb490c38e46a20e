/*
 * Displays categories in a header list and titled tag groups in an always-expanded list, both
 * filled from one JSON response. loadTags hands a TagInfoRequest to the BackgroundTasks executor.
 * TagInfoCallback then posts either ShowTagsTask or StopRefreshingTask to the UI thread.
 * ShowTagsTask parses the response into the fragment's categories, tagTitles and tagGroups fields,
 * and creates or refreshes the two adapters. A swipe refresh clears those fields and issues the
 * same request again.
 */
package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.altatro.common.callback.RequestCallback;
import com.altatro.ting.R;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingCategoryModel;
import com.altatro.ting.io.model.TingTagModel;
import com.altatro.ting.io.request.BaseRequest;
import com.altatro.ting.io.request.TagInfoRequest;
import com.altatro.ting.ui.adapter.CategoryAdapter;
import com.altatro.ting.ui.adapter.TagGroupAdapter;
import com.altatro.ting.ui.view.WrapHeightListView;
import com.altatro.ting.util.ListUtils;
import com.altatro.ting.util.Navigator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TagFragment extends BaseFragment {
	
	ExpandableListView expandableList;
    SwipeRefreshLayout refreshLayout;
    WrapHeightListView headerListView;
	
	/**
	 * Holds one tag array per group, index-aligned with tagTitles, so group i has the title at
	 * tagTitles[i].
	 */
	List<TingTagModel[]> tagGroups;
	List<String> tagTitles;
    public TingCategoryModel[] categories;
	
	com.altatro.ting.ui.adapter.TagGroupAdapter expandableAdapter;
    com.altatro.ting.ui.adapter.CategoryAdapter categoryAdapter;

    private LinearLayout headerView;
	private LinearLayout expandableHeaderView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View	mainView = inflater.inflate(R.layout.fragment_tag, container, false);
		// Views are built before initData starts the request and before bindListeners attaches to
		// them, because both later touch refreshLayout, expandableList and headerListView.
		initViews(mainView,inflater);
		initData() ;
        bindListeners() ;
		return mainView;
	}
	
	
	
	private void initViews(View view,LayoutInflater inflater) {
		expandableHeaderView = (LinearLayout) inflater.inflate(R.layout.layout_expandable_listview_category, null);
        headerView = (LinearLayout) inflater.inflate(R.layout.layout_header_tag_listview, null);        
        headerListView = (WrapHeightListView) headerView.findViewById(R.id.id_tag_header_listView);
        headerListView.setDividerHeight(0);
        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.app_color,
                R.color.app_color, R.color.app_color);
        expandableList = (ExpandableListView) view.findViewById(R.id.list);
        expandableList.setGroupIndicator(null);
        expandableList.setDividerHeight(0);
        // Both headers are added here, before ShowTagsTask first calls setAdapter. The category
        // header sits above the tag header list.
        expandableList.addHeaderView(expandableHeaderView);
        expandableList.addHeaderView(headerView);
    }
	
	
	private void initData() {
        tagGroups = new ArrayList<TingTagModel[]>();
        tagTitles = new ArrayList<String>();
        loadTags();
    }
	
	
	private void bindListeners() {
		refreshLayout.setOnRefreshListener(new RefreshListener(this));
		expandableList.setOnGroupClickListener(new FixedGroupClickListener(this));
		headerListView
		.setOnItemClickListener(new CategoryClickListener(this));
	}
	
	
	/**
	 * 刷新数据
	 */
	final void refreshData() {
		// categories is nulled as well, so CategoryClickListener ignores taps until a new response
		// fills it again.
		ListUtils.clearAll(tagTitles,tagGroups);
		categories = null ;
		loadTags();
	}
	
	private void loadTags() {
		// The callback holds the fragment and receives the whole response body as one string.
		TagInfoRequest request = new TagInfoRequest(
				getActivity(), BaseRequest.CACHE_POLICY_NETWORK_ELSE_CACHE,
				new TagInfoCallback(this));
		
		BackgroundTasks.getInstance().execute(request);
	}

	/**
	 * These listeners and tasks are static nested classes that reach the fragment only through an
	 * explicit field.
	 */
	static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		final TagFragment fragment;

		RefreshListener(TagFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			fragment.refreshData();
		}
	}

	/**
	 * Consuming every group click keeps the groups in the state ShowTagsTask leaves them, which is
	 * expanded.
	 */
	static class FixedGroupClickListener implements ExpandableListView.OnGroupClickListener {
		final TagFragment fragment;

		FixedGroupClickListener(TagFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// consume the click so groups cannot be collapsed
			return true;
		}
	}

	static class CategoryClickListener implements AdapterView.OnItemClickListener {
		final TagFragment fragment;

		CategoryClickListener(TagFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Header list positions index straight into categories. With three categories, a
			// position of 3 or more is ignored.
			if (fragment.categories!=null&&position<fragment.categories.length) {
				Navigator.openCategory(fragment.getActivity(), fragment.categories[position]);
			}
		}
	}

	/**
	 * Results may arrive off the main thread, so both paths post their work to the UI thread before
	 * touching views. A result that arrives after the fragment is detached is dropped.
	 */
	static class TagInfoCallback implements RequestCallback<String> {
		final TagFragment fragment;

		TagInfoCallback(TagFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(final String json) {
			Activity activity = fragment.getActivity();
			// getActivity returns null once the fragment is detached, which is how a late result
			// is detected and dropped.
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(
					new ShowTagsTask(this,json));
		}

		@Override
		public void onFailure(Request request, IOException e) {
			Activity activity = fragment.getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(
					new StopRefreshingTask(this));
		}
	}

	static class ShowTagsTask implements Runnable {
		final TagInfoCallback callback;

		final String json;

		ShowTagsTask(TagInfoCallback callback, final String json) {
			this.callback = callback;
			this.json = json;
		}

		@Override
		public void run() {
			try {
				// The spinner is stopped before parsing, so a response that fails to parse still
				// ends the refresh.
				callback.fragment.refreshLayout.setRefreshing(false);
				ObjectMapper objectMapper = BackgroundTasks.getInstance().objectMapper;
				// An empty body changes nothing, and whatever the lists held before stays on
				// screen.
				if (TextUtils.isEmpty(json) == false) {
					JsonNode rootNode = objectMapper
							.readTree(json);
					// The category array is replaced outright. The adapter was built with the
					// fragment itself rather than with this array.
					callback.fragment.categories = objectMapper.treeToValue(rootNode
									.get("category"),
									TingCategoryModel[].class);
					JsonNode tagNode = rootNode
							.get("tag");
					// Titles and groups are both cleared, so the two stay index-aligned when two
					// answers arrive.
					callback.fragment.tagTitles.clear();
					callback.fragment.tagGroups.clear();
					// Jackson's get returns null for a missing "tag" field. Iterating null throws,
					// and the catch below ends the task with both lists already cleared.
					for (JsonNode n : tagNode) {
						callback.fragment.tagTitles.add(n.get("title")
								.textValue());
						// Each "mediatags" array becomes one group, added at the same index as the
						// title just added.
						TingTagModel[] tags = objectMapper.treeToValue(n
										.get("mediatags"),
										TingTagModel[].class);
						callback.fragment.tagGroups.add(tags);
					}
					// 显示指定分类
					if (callback.fragment.categories!=null&&callback.fragment.categories.length>0) {
						// The adapter is created and attached only once. Later responses just
						// notify it, since it was given the fragment rather than a copy of the
						// data.
						if (callback.fragment.categoryAdapter==null) {
							callback.fragment.categoryAdapter = new CategoryAdapter(callback.fragment.getActivity(), callback.fragment);
							callback.fragment.headerListView.setAdapter(callback.fragment.categoryAdapter);
						}else {
							callback.fragment.categoryAdapter.notifyDataSetChanged();
						}
					}
					//显示标签
					if (callback.fragment.tagGroups.size() > 0
							&& callback.fragment.tagTitles.size() > 0) {
						// The adapter is built over the fragment's own list objects, which are
						// cleared and refilled in place, so later loads only need a notify.
						if (callback.fragment.expandableAdapter == null) {
							callback.fragment.expandableAdapter = new TagGroupAdapter(
									callback.fragment.getActivity(),
									callback.fragment.tagTitles, callback.fragment.tagGroups);
							callback.fragment.expandableList
									.setAdapter(callback.fragment.expandableAdapter);
						} else {
							callback.fragment.expandableAdapter
									.notifyDataSetChanged();
						}
						// expand every group
						for (int i = 0; i < callback.fragment.expandableAdapter
								.getGroupCount(); i++) {
							// Groups start collapsed after setAdapter or a data change, so every
							// group is expanded again on each load. For example, 4 groups means
							// indexes 0 to 3.
							callback.fragment.expandableList.expandGroup(i);
						}
					}
				}
			} catch (Exception ex) {
				// Any parse or view error is only printed, and the previous adapters stay
				// attached.
				ex.printStackTrace();
			}
		}
	}

	static class StopRefreshingTask implements Runnable {
		final TagInfoCallback callback;

		StopRefreshingTask(TagInfoCallback callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			// A failed request only stops the spinner and leaves the data from the last successful
			// load on screen.
			callback.fragment.refreshLayout.setRefreshing(false);
		}

	}
}
