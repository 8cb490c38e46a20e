package com.altatro.ting.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.altatro.pay.WeixinPayHelper;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity WeChat answers a payment to (it must be <package>.wxapi.WXPayEntryActivity).
 * It passes the answer's error code on as WeixinPayHelper's local broadcast and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(PayResp resp) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(WeixinPayHelper.NOTIFICATION_PAY_COMPLETE).putExtra("code", resp.errCode));
        finish();
    }
}
