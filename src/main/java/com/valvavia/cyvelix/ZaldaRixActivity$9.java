package com.valvavia.cyvelix;

import com.zaldarix.model.IMMessage;
import com.zaldarix.model.SocketConnectMessage;
import com.cyvelix.utils.Utils;

class ZaldaRixActivity$9 implements BaseActivity.OnDialogBtnClickCallBack {
    final ZaldaRixActivity chatActivity;
    private final SocketConnectMessage socketConnectMessage;

    ZaldaRixActivity$9(ZaldaRixActivity chatActivity, SocketConnectMessage socketConnectMessage) {
        this.chatActivity = chatActivity;
        this.socketConnectMessage = socketConnectMessage;
    }

    @Override
    public void onLeftBtnClick() {

    }

    @Override
    public void onRightBtnClick() {
        // The dialog's object must be an Integer position inside mDataArrays; a null object or an
        // out-of-range position throws here.
        int position = (Integer) socketConnectMessage.getObject();
        Utils.copyText(((IMMessage) chatActivity.mDataArrays.get(position)).getMessage(),chatActivity.activity);
        // Confirms the copy to the user.
        chatActivity.showToast("已复制");
    }
}
