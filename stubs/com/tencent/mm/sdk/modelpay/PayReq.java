/*
 * Stand-in for the WeChat SDK's PayReq (not served): the prepaid order handed to WeChat.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;
}
