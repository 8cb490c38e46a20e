package com.altatro.ting.util;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * Shares a text with a link through the social SDK's share panel.
 */
public class ShareHelper {
    final Activity activity;
    final UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
    SnsPostListener listener;

    ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static ShareHelper create(Activity activity) {
        return new ShareHelper(activity);
    }

    public void setListener(SnsPostListener listener) {
        this.listener = listener;
    }

    /** Sets what is shared: a title, the text (and its short form), the link and an image address. */
    public void share(String title, String content, String shortContent, String url, String imageUrl) {
        service.setShareContent(title, content, shortContent, url, imageUrl);
    }

    public void show() {
        service.openShare(activity, listener);
    }

    /** Forgets the shared content and the listener. */
    public void clear() {
        service.setShareContent(null, null, null, null, null);
        listener = null;
    }
}
