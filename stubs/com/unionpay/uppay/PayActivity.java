/*
 * Stand-in for the UnionPay plugin's PayActivity (not served). No card can be charged here, so it
 * finishes at once with "pay_result" "cancel" ("fail" when there is no trade number). Only a
 * test's own call to setPaid makes it answer "success".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {
    private static volatile boolean paid;

    /** For tests only: whether the next payments are answered as paid. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = TextUtils.isEmpty(getIntent().getStringExtra("tn")) ? "fail" : paid ? "success" : "cancel";
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }
}
