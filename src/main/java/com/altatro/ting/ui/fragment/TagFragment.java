package com.altatro.ting.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.altatro.ting.R;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingCategoryModel;
import com.altatro.ting.io.model.TingTagModel;
import com.altatro.ting.io.request.TagInfoRequest;
import com.altatro.ting.ui.view.WrapHeightListView;
import com.altatro.ting.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows categories as a header list above tag groups in an expandable list; both are filled by the
 * asynchronous TagInfoRequest started in loadTags.
 */
public class TagFragment extends BaseFragment {
	
	ExpandableListView expandableList;
    SwipeRefreshLayout refreshLayout;
    WrapHeightListView headerListView;
	
	/**
	 * Parallel to tagTitles: the group at index i is listed under the title at index i.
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
        // Headers are added here, before any adapter is set, because the adapters are attached
        // only once data arrives. The category header sits below expandableHeaderView.
        expandableList.addHeaderView(expandableHeaderView);
        expandableList.addHeaderView(headerView);
    }
	
	
	private void initData() {
        tagGroups = new ArrayList<TingTagModel[]>();
        tagTitles = new ArrayList<String>();
        loadTags();
    }
	
	
	private void bindListeners() {
		refreshLayout.setOnRefreshListener(new TagFragment$1(this));
		expandableList.setOnGroupClickListener(new TagFragment$2(this));
		headerListView
		.setOnItemClickListener(new TagFragment$3(this));
	}
	
	
	/**
	 * 刷新数据
	 */
	final void refreshData() {
		// Categories is nulled too, so header taps are ignored until the reload returns.
		ListUtils.clearAll(tagTitles,tagGroups);
		categories = null ;
		loadTags();
	}
	
	private void loadTags() {
		TagInfoRequest request = new TagInfoRequest(
				getActivity(), 2,
				new TagFragment$4(this));
		
		BackgroundTasks.getInstance().execute(request);
	}



}
