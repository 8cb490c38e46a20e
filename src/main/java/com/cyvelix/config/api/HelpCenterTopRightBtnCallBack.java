/*
 * Receives the current activity when the help centre's top-right button is clicked.
 */
package com.cyvelix.config.api;

import android.app.Activity;

public interface HelpCenterTopRightBtnCallBack {
    void onTopRightBtnClick(Activity activity);
}
