package com.altatro.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Pays an order with WeChat. The store page gives the prepaid order as URL-encoded JSON; WeChat
 * answers the app's WXPayEntryActivity, which broadcasts NOTIFICATION_PAY_COMPLETE with extra
 * "code" (0 paid). An order that WeChat cannot take is answered here with code -1.
 */
public class WeixinPayHelper {
    public static final String NOTIFICATION_PAY_COMPLETE = "com.altatro.notification_weixin_pay_complete";

    public static void pay(Activity activity, String info) {
        boolean sent = false;
        try {
            JSONObject order = new JSONObject(URLDecoder.decode(info, "UTF-8"));
            PayReq req = new PayReq();
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.packageValue = order.getString("package");
            req.sign = order.getString("sign");
            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
            api.registerApp(req.appId);
            sent = api.sendReq(req);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!sent) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(NOTIFICATION_PAY_COMPLETE).putExtra("code", -1));
        }
    }
}
