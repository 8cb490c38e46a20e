/*
 * Stand-in for the Umeng social SDK's WeChat sign-in handler (not served); see
 * com.umeng.socialize.sso.UMSsoHandler. The app id and secret would go to the WeChat SDK, which
 * is not here.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(SHARE_MEDIA.WEIXIN, 5659);
    }
}
