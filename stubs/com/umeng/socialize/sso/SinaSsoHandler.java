/*
 * Stand-in for the Umeng social SDK's Weibo sign-in handler (not served); see UMSsoHandler.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(SHARE_MEDIA.SINA, 5650);
    }
}
