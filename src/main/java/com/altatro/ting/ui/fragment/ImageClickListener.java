/*
 * Forwards an image tap as the fragment's position to its FeatureClickListener; when none is set,
 * the tap is dropped.
 */
package com.altatro.ting.ui.fragment;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
	private final FeatureViewPagerFragment fragment;

	ImageClickListener(FeatureViewPagerFragment featureViewPagerFragment) {
		fragment = featureViewPagerFragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.clickListener != null) {
			fragment.clickListener.onFeatureClicked(fragment.position);
		}
	}
}
