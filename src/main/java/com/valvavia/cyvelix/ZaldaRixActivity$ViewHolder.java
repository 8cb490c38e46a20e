package com.valvavia.cyvelix;

import android.view.View;

/**
 * Pairs a display type with the view built for it.
 */
public class ZaldaRixActivity$ViewHolder {
    private int SHOW_TYPE;
    private View showView;



    public ZaldaRixActivity$ViewHolder(int SHOW_TYPE,View showView) {
        this.SHOW_TYPE = SHOW_TYPE;
        this.showView = showView;
    }

    public int getSHOW_TYPE() {
        return SHOW_TYPE;
    }

    public View getShowView() {
        return showView;
    }
}
