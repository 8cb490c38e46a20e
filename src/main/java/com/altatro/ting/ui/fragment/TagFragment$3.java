package com.altatro.ting.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.altatro.ting.util.Navigator;

class TagFragment$3 implements AdapterView.OnItemClickListener {
	final TagFragment fragment;

	TagFragment$3(TagFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Header list positions index categories directly. Categories is null while a refresh is
		// loading, so taps then do nothing.
		if (fragment.categories!=null&&position<fragment.categories.length) {
			Navigator.openCategory(fragment.getActivity(), fragment.categories[position]);
		}
	}
}
