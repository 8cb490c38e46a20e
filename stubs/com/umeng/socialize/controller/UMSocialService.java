/*
 * Stand-in for the Umeng social SDK's social service (not served). It signs in with nothing by
 * itself: an authorization goes to the platform's added handler, which has no platform SDK to
 * open and so ends cancelled; a platform with no handler ends with an error. A share has no
 * platform to go to: it ends with the error status 40000 and shares nothing.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import android.app.Activity;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        UMSsoHandler handler = getConfig().getSsoHandler(platform);
        if (handler == null) listener.onError(new SocializeException("no sign-in handler for " + platform), platform);
        else handler.authorize(listener);
    }

    private final SocializeEntity entity = new SocializeEntity();

    public void setShareContent(String title, String content, String shortContent, String url, String imageUrl) {
        entity.title = title;
        entity.content = content;
        entity.url = url;
    }

    public void openShare(Activity activity, SnsPostListener listener) {
        if (listener == null) return;
        listener.onStart();
        listener.onComplete(null, 40000, entity);
    }
}
