/*
 * Stand-in for the UnionPay plugin's UPPayAssistEx (not served). It opens the given pay activity
 * for a result with the trade number, as the plugin does; the pay activity answers "pay_result".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int REQUEST_CODE = 10;

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity).putExtra("tn", orderInfo).putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return PLUGIN_VALID;
    }
}
