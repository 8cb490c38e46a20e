/*
 * Stand-in for the WeChat SDK's PayResp (not served): WeChat's answer to a payment.
 */
package com.tencent.mm.sdk.modelpay;

public class PayResp {
    public static final int ERR_OK = 0, ERR_COMM = -1, ERR_USER_CANCEL = -2;
    public int errCode;
    public String prepayId;
}
