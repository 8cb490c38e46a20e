/*
 * Gives subclass activities one place to show loading dialogs, toasts and one- or two-button
 * prompts, and applies the UI config read at creation. The config from CYVELIXActivityUIManager is
 * read once in onCreate. If it holds a loading callback or a user-defined dialog callback, those
 * replace the built-in ChatProgressDialogView and ChatDialog. Every helper relies on the activity
 * field, which is only set in onCreate.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.cyvelix.config.KF5ActivityUiConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.api.DialogBtnClickCallBack;
import com.cyvelix.config.api.HttpRequestLoadingDialogCallBack;
import com.cyvelix.init.CYVELIXConfig;
import com.cyvelix.view.ChatDialog;
import com.cyvelix.view.ChatProgressDialogView;

import android.support.v4.app.FragmentActivity;

/**
 * 父类，负责dialog的显示与关闭以及资源的释放
 */
public class BaseActivity extends FragmentActivity {
    protected static final String TAG = "KF5";//调试打印标签
    /**
     * Set to this in onCreate and used as the context for every dialog and toast; it is null
     * before onCreate runs.
     */
    protected Activity activity;
    /**
     * chatDialogOneBtn is built once and then reused, while chatDialogTwoBtn is replaced on every
     * call.
     */
    private ChatDialog chatDialogOneBtn, chatDialogTwoBtn;
    private ChatProgressDialogView dialogView;
    private HttpRequestLoadingDialogCallBack httpRequestLoadingDialogCallBack;//网络请求的加载dialog回调
    /**
     * Null when no UI config was registered, so every use checks it first.
     */
    protected KF5ActivityUiConfig kf5ActivityUiConfig;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        kf5ActivityUiConfig = CYVELIXActivityUIManager.getKf5ActivityUiConfig();
        if(kf5ActivityUiConfig != null){
            httpRequestLoadingDialogCallBack = kf5ActivityUiConfig.getHttpRequestLoadingDialogCallBack();
            // Only a positive id is treated as a theme; zero or a negative id keeps the current
            // theme.
            if(kf5ActivityUiConfig.getThemeId() > 0){
                setTheme(kf5ActivityUiConfig.getThemeId());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The release goes through the shared CYVELIXConfig.INSTANCE, so it runs whenever any
        // subclass is destroyed, not only the last one.
        super.onDestroy();
        /*
        每次onDestroy都释放资源
         */
        CYVELIXConfig.INSTANCE.releaseResource();
    }
    protected void showDialog(String msg){
        // A registered loading callback takes over fully, and the built-in view is then never
        // created.
        if(httpRequestLoadingDialogCallBack != null){
            httpRequestLoadingDialogCallBack.onHttpRequestStart(activity,msg);
        }else{
            if(dialogView==null){
                dialogView=new ChatProgressDialogView(activity);
            }
            // If the view is already showing, the new msg is ignored and the old text stays.
            if(!dialogView.isShowing()){
                dialogView.setText(msg);
                dialogView.show();
            }
        }
    }
    protected void closeDialog(){
        if(httpRequestLoadingDialogCallBack != null){
            httpRequestLoadingDialogCallBack.onHttpRequestFinish(activity);
        }else{
            // Does nothing when showDialog never created the view.
            if(dialogView!=null){
                dialogView.dismiss();
            }
        }
    }
    protected void showToast(String msg){
        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
    }

    protected void showDialogWithOneBtn(String title,String msg,String btnText,final OnDialogBtnClickCallBack back){
        if(kf5ActivityUiConfig != null && kf5ActivityUiConfig.getUserDefinedDialogCallBack() != null){
            // The custom dialog gets a fixed "取消" left text and btnText as its right button, so
            // its positive click reports onRightBtnClick.
            kf5ActivityUiConfig.getUserDefinedDialogCallBack().onShowUserDefinedDialog(activity,title,msg,"取消",btnText, new DialogBtnClickCallBack() {
                @Override
                public void onPositiveBtnClick() {
                    if(back != null){
                        back.onRightBtnClick();
                    }
                }

                @Override
                public void onNegativeBtnClick() {
                    if(back != null){
                        back.onLeftBtnClick();
                    }
                }
            });
        }else{
            // The built-in dialog is configured only on the first call, so later calls show it
            // again with the first call's title, message, button and callback. Its single button
            // is the left one, so it reports onLeftBtnClick, unlike the custom path above.
            if(chatDialogOneBtn == null){
                chatDialogOneBtn=new ChatDialog(activity);
                chatDialogOneBtn.setTitle(title).setMessage(msg).setLeftButton(btnText, new ChatDialog.onClickListener() {
                    @Override
                    public void onClick(ChatDialog dialog) {
                        dialog.dismiss();
                        if(back!=null){
                            back.onLeftBtnClick();
                        }
                    }
                });
            }
            chatDialogOneBtn.show();
        }
    }
    protected void showDialogWithTwoBtn(String title,String msg,String btnLeftText,String btnRightText,final OnDialogBtnClickCallBack back){
        if(kf5ActivityUiConfig != null && kf5ActivityUiConfig.getUserDefinedDialogCallBack() != null){
            // Positive maps to onRightBtnClick and negative to onLeftBtnClick, matching the
            // built-in right and left buttons below.
            kf5ActivityUiConfig.getUserDefinedDialogCallBack().onShowUserDefinedDialog(activity,title,msg,btnLeftText,btnRightText, new DialogBtnClickCallBack() {
                @Override
                public void onPositiveBtnClick() {
                    if(back != null){
                        back.onRightBtnClick();
                    }
                }

                @Override
                public void onNegativeBtnClick() {
                    if(back != null){
                        back.onLeftBtnClick();
                    }
                }
            });
        }else{
            // Built anew on each call, so each call's texts and callback apply.
                chatDialogTwoBtn=new ChatDialog(activity);
                chatDialogTwoBtn.setTitle(title).setMessage(msg).setLeftButton(btnLeftText, new ChatDialog.onClickListener() {
                    @Override
                    public void onClick(ChatDialog dialog) {
                        // The dialog is dismissed first, so it is already closed when the callback
                        // runs.
                        dialog.dismiss();
                        if(back!=null){
                            back.onLeftBtnClick();
                        }
                    }
                }).setRightButton(btnRightText, new ChatDialog.onClickListener() {
                    @Override
                    public void onClick(ChatDialog dialog) {
                        dialog.dismiss();
                        if(back!=null){
                            back.onRightBtnClick();
                        }
                    }
                });
            chatDialogTwoBtn.show();
        }
    }
    /**
     * Tells the caller which button was pressed; in the custom dialog path, right is the positive
     * side and left the negative side.
     */
    public interface OnDialogBtnClickCallBack{
        public void onRightBtnClick();
        public void onLeftBtnClick();
    }
}
