package com.altatro.ting.ui.fragment;

import android.text.TextUtils;

import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingCategoryModel;
import com.altatro.ting.io.model.TingTagModel;
import com.altatro.ting.ui.adapter.CategoryAdapter;
import com.altatro.ting.ui.adapter.TagGroupAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

class TagFragment$4$1 implements Runnable {
	final TagFragment$4 callback;

	final String json;

	TagFragment$4$1(TagFragment$4 callback, final String json) {
		this.callback = callback;
		this.json = json;
	}

	@Override
	public void run() {
		try {
			// Stopped first so the spinner ends even when the body is empty or parsing throws.
			callback.fragment.refreshLayout.setRefreshing(false);
			ObjectMapper objectMapper = BackgroundTasks.getInstance().objectMapper;
			if (TextUtils.isEmpty(json) == false) {
				JsonNode rootNode = objectMapper
						.readTree(json);
				callback.fragment.categories = objectMapper.treeToValue(rootNode
								.get("category"),
								TingCategoryModel[].class);
				JsonNode tagNode = rootNode
						.get("tag");
				// Titles and groups are both cleared, so the two stay index-aligned when two
				// answers arrive.
				callback.fragment.tagTitles.clear();
				callback.fragment.tagGroups.clear();
				for (JsonNode n : tagNode) {
					callback.fragment.tagTitles.add(n.get("title")
							.textValue());
					TingTagModel[] ms = objectMapper.treeToValue(n
									.get("mediatags"),
									TingTagModel[].class);
					callback.fragment.tagGroups.add(ms);
				}
				// 显示指定分类
				if (callback.fragment.categories!=null&&callback.fragment.categories.length>0) {
					// The adapter is created once; later loads only notify it.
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
						callback.fragment.expandableList.expandGroup(i);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
