/*
 * Stand-in for the Umeng social SDK's QQ sign-in handler (not served); see UMSsoHandler. The app
 * id and key would go to the QQ SDK, which is not here.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(SHARE_MEDIA.QQ, 5658);
    }
}
