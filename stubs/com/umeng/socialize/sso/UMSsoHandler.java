/*
 * Stand-in for the Umeng social SDK's sign-in handler (not served). With no platform SDK there is
 * no platform screen to open, so an authorization ends at once as a cancelled one; a result the
 * activity hands back goes to the waiting listener.
 */
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

public abstract class UMSsoHandler {
    public final SHARE_MEDIA platform;
    private final int requestCode;
    private UMAuthListener listener;

    protected UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
        this.platform = platform;
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public void authorize(UMAuthListener listener) {
        this.listener = listener;
        authorizeCallBack(requestCode, Activity.RESULT_CANCELED, null);
    }

    /** Ends the waiting authorization: cancelled, or an error since no SDK can read a result. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        UMAuthListener waiting = listener;
        listener = null;
        if (waiting == null) return;
        if (resultCode == Activity.RESULT_CANCELED) waiting.onCancel(platform);
        else waiting.onError(new SocializeException("no " + platform + " SDK to read the result"), platform);
    }
}
