package com.altatro.ting.util;

import android.text.TextUtils;

import com.altatro.dict.util.JniApi;

/** The signed-in account, as the account settings hold it. */
public class AccountUtils {

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(JniApi.getAppSetting("tool_auth_UserId"));
    }

    public static String getUserName() {
        return JniApi.getAppSetting("tool_auth_UserName");
    }
}
