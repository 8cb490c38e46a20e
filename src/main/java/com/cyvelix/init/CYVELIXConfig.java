package com.cyvelix.init;

import android.app.Activity;

import com.cyvelix.api.CallBack;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.SDKPreference;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The SDK's entry: signs the app user in to the help desk and releases what the screens held. */
public enum CYVELIXConfig {
    INSTANCE;

    /**
     * Signs the user in; the outcome is stored for SDKPreference.isLoginSuccess/getFailureInfo
     * and reported to callBack on the request thread.
     */
    public void init(final Activity context, UserInfo userInfo, final CallBack callBack) {
        SDKPreference.saveHelpAddress(context, userInfo.helpAddress);
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", userInfo.name);
        params.put("email", userInfo.email);
        params.put("sdk_name", userInfo.sdkName);
        params.put("app_id", userInfo.appId);
        params.put("device_token", userInfo.deviceToken);
        HttpRequestManager.getInstance(context).sendInitUserRequest(context, params, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (!object.has("error")) {
                        SDKPreference.saveLoginSuccess(context, object.getJSONObject("user").getString("token"));
                        callBack.onSuccess(result);
                        return;
                    }
                    onFailure(KFSDKEntityBuilder.safeGet(object, "message"));
                } catch (JSONException e) {
                    onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String result) {
                SDKPreference.saveLoginFailure(context, "客服系统登录失败：" + result);
                callBack.onFailure(result);
            }
        });
    }

    /** Frees the images the SDK screens kept in memory. */
    public void releaseResource() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
