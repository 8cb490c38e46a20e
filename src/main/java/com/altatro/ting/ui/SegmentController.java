/*
 * Drives a two-part switch by finding the two segment views in the activity's content. Each
 * segment gets its own click listener, and setSelection marks exactly one segment as selected. The
 * constructor selects the first segment, so a segment always starts out selected.
 */
package com.altatro.ting.ui;

import android.app.Activity;
import android.view.View;

import com.altatro.ting.R;

/**
 * The two-segment switch shown in the action bar (layout_segment).
 */
public class SegmentController {
    private final View[] segments;

    public SegmentController(Activity activity, int layout) {
        segments = new View[]{activity.findViewById(R.id.segment_first), activity.findViewById(R.id.segment_second)};
        setSelection(0);
    }

    public void setOnFirstClickListener(View.OnClickListener listener) {
        segments[0].setOnClickListener(listener);
    }

    public void setOnSecondClickListener(View.OnClickListener listener) {
        segments[1].setOnClickListener(listener);
    }

    public void setSelection(int index) {
        // An index outside 0–1, such as -1, leaves both segments unselected.
        for (int i = 0; i < segments.length; i++) segments[i].setSelected(i == index);
    }
}
