/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (not served): receives WeChat's answers.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayResp;

public interface IWXAPIEventHandler {
    void onResp(PayResp resp);
}
