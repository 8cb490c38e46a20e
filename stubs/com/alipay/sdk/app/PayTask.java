/*
 * Stand-in for the Alipay SDK's PayTask (not served). There is no Alipay wallet here, so a
 * payment is answered unpaid: resultStatus 6001 (not completed). Only a test's own call to
 * setPaid makes it answer 9000 (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: whether the next payments are answered as paid. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Pays an order (blocks, so not on the main thread); answers "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo) {
        if (orderInfo == null || orderInfo.isEmpty()) {
            return "resultStatus={4001};memo={order info missing};result={}";
        }
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={no Alipay wallet on " + activity.getPackageName() + "};result={}";
    }
}
