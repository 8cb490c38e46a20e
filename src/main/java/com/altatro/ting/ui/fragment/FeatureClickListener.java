/*
 * Reports a tap on a banner page by that page's position.
 */
package com.altatro.ting.ui.fragment;

public interface FeatureClickListener {
    void onFeatureClicked(int position);
}
