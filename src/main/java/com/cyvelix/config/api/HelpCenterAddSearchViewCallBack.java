package com.cyvelix.config.api;

import android.app.Activity;

import com.valvavia.cyvelix.KFCallBack;

/** Lets the host put its own search view on the help centre; the query goes back through the KFCallBack. */
public interface HelpCenterAddSearchViewCallBack {
    void addUserFieldSearchView(Activity activity, KFCallBack callBack);
}
