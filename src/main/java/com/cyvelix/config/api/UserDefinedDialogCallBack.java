package com.cyvelix.config.api;

import android.app.Activity;

/** Lets the host show its own confirm dialog in place of the SDK's. */
public interface UserDefinedDialogCallBack {
    void onShowUserDefinedDialog(Activity activity, String title, String msg, String negativeText,
            String positiveText, DialogBtnClickCallBack callBack);
}
