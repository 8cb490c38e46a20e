/*
 * Stand-in for the WeChat SDK's WXAPIFactory (not served). There is no WeChat app here, so a
 * payment request is answered at once, as WeChat answers: it opens the app's
 * <package>.wxapi.WXPayEntryActivity with the answer, which handleIntent reads. The answer is
 * unpaid (ERR_USER_CANCEL); only a test's own call to setPaid makes it ERR_OK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static volatile boolean paid;

    /** For tests only: whether the next payments are answered as paid. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return !TextUtils.isEmpty(id);
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (registered == null || TextUtils.isEmpty(req.prepayId)) return false;
                Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("_wxapi_baseresp_errcode", paid ? PayResp.ERR_OK : PayResp.ERR_USER_CANCEL)
                        .putExtra("_wxapi_payresp_prepayid", req.prepayId);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", PayResp.ERR_COMM);
                resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
