/*
 * Stand-in for the Umeng social SDK (not served): the process-wide table of sign-in handlers,
 * by the request code each one's platform screen answers with.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig config = new SocializeConfig();
    private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequestCode(), handler);
    }

    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }

    /** The handler added for a platform, or null. */
    public synchronized UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
        for (UMSsoHandler handler : handlers.values())
            if (handler.platform == platform) return handler;
        return null;
    }
}
