/*
 * Untitled dialog that lists categories through CategoryPickerAdapter, which is handed this
 * fragment; the host passes a CategoryChangeListener via setListener, and
 * StudyCategoryListActivity uses it to redraw its list.
 */
package com.altatro.ting.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.altatro.ting.R;

public class StudyCategorySetDefaultDialogFragment extends DialogFragment {

	private ListView categoryList;

	CategoryChangeListener listener;

	public static StudyCategorySetDefaultDialogFragment newInstance() {
		return new StudyCategorySetDefaultDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-title feature must be requested before the dialog's content is set, so it happens
		// before the view is returned.
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dict_study_category_setdefault,
				container, false);
		categoryList = (ListView) v.findViewById(R.id.list_category);
		categoryList.setAdapter(new CategoryPickerAdapter(this, getActivity()));
		return v;
	}

	public void setListener(CategoryChangeListener listener) {
		this.listener = listener;
	}
}
