/*
 * Receives which confirm-dialog button was pressed: positive or negative.
 */
package com.cyvelix.config.api;

public interface DialogBtnClickCallBack {
    void onPositiveBtnClick();

    void onNegativeBtnClick();
}
