package com.altatro.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.altatro.common.callback.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Pays an order with the Alipay SDK. The order info comes URL-encoded from the store page; the
 * SDK's answer is read for its resultStatus, and only "9000" (paid) counts as success.
 */
public class AlipayHelper {
    public static void pay(final Activity activity, final String info, final ResultCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    answer = new PayTask(activity).pay(URLDecoder.decode(info, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    answer = "resultStatus={4000}";
                }
                final String status = field(answer, "resultStatus");
                final String memo = field(answer, "memo");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult("9000".equals(status), memo);
                    }
                });
            }
        }).start();
    }

    /** The value of "name={value}" in the SDK's answer "a={..};b={..}", or "". */
    static String field(String answer, String name) {
        for (String part : answer.split(";")) {
            if (part.startsWith(name + "={") && part.endsWith("}")) {
                return part.substring(name.length() + 2, part.length() - 1);
            }
        }
        return "";
    }
}
