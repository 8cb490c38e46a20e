package com.altatro.ting.ui;

/**
 * Answer of a confirm dialog. Confirming a retry dialog sends the message again, so onConfirm
 * runs sendMessage unless a dialog's callback says otherwise.
 */
public interface RetryDialogCallback {
    default void onConfirm() {
        sendMessage();
    }

    void sendMessage();

    void onCancel();
}
