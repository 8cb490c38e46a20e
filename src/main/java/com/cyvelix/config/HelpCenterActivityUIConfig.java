/*
 * Holds the help-centre options as plain values that are read through the getters.
 */
package com.cyvelix.config;

import com.cyvelix.config.api.HelpCenterAddSearchViewCallBack;
import com.cyvelix.config.api.HelpCenterTopRightBtnCallBack;

/** The host's options for the help-centre screen. */
public class HelpCenterActivityUIConfig {
    private HelpCenterAddSearchViewCallBack helpCenterAddSearchViewCallBack;
    private HelpCenterTopRightBtnCallBack helpCenterTopRightBtnCallBack;
    /**
     * The title and the connect-us view both start visible; the two texts and both callbacks start
     * null.
     */
    private boolean tvTitleVisible = true;
    private boolean tvConnectUsVisible = true;
    private String tvConnectUsText;
    private String tvTitleText;

    public HelpCenterAddSearchViewCallBack getHelpCenterAddSearchViewCallBack() {
        return helpCenterAddSearchViewCallBack;
    }

    public HelpCenterTopRightBtnCallBack getHelpCenterTopRightBtnCallBack() {
        return helpCenterTopRightBtnCallBack;
    }

    public boolean isTvTitleVisible() {
        return tvTitleVisible;
    }

    public boolean isTvConnectUsVisible() {
        return tvConnectUsVisible;
    }

    public String getTvConnectUsText() {
        return tvConnectUsText;
    }

    public String getTvTitleText() {
        return tvTitleText;
    }
}
