package com.altatro.ting.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a language level row; the select mark shows whether the row is picked.
 */
class LangLevelHolder {
    TextView title;
    TextView subtitle;
    ImageView headImage;
    View selectView;

    void setSelected(boolean selected) {
        selectView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
