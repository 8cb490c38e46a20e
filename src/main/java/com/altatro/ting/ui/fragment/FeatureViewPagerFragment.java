/*
 * Shows one pager page: an image loaded from the "url" argument and a title from the "title"
 * argument. A tap on the image reports the page's "position" argument to the listener set with
 * setClickListener. The arguments must be set before the view is created.
 */
package com.altatro.ting.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altatro.ting.R;
import com.squareup.picasso.Picasso;

public class FeatureViewPagerFragment extends BaseFragment {
	public static final String KEY_URL = "url";
	public static final String KEY_POSITION = "position";
	public static final String KEY_TITLE = "title";

	private String url;
	int position;
	private int type;
	public static final String KEY_TYPE = "type";
	FeatureClickListener clickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_viewpager_fragment,
				container, false); // 加载布局
		ImageView imageView = (ImageView) view
				.findViewById(R.id.article_big_image_view);// 找到imageView对象
		url = getArguments().getString(KEY_URL);
		position = getArguments().getInt(KEY_POSITION);
		type = getArguments().getInt(KEY_TYPE);
		// With an empty or missing url, Picasso is not called and the image view keeps its layout
		// content; the url is also stored as the view's tag.
		if (!TextUtils.isEmpty(url)) {
			imageView.setTag(url);
			Picasso.with(getActivity()).load(url).placeholder(R.drawable.image_placeholder)
					.into(imageView);
		}
		TextView textView = (TextView) view.findViewById(R.id.article_title_view);
		textView.setText(getArguments().getString(KEY_TITLE));

		// The listener is read at tap time, so setClickListener may be called after the view is
		// built.
		imageView.setOnClickListener(new ImageClickListener(this));
		return view;
	}

	public void setClickListener(FeatureClickListener listener) {
		clickListener = listener;
	}
}
