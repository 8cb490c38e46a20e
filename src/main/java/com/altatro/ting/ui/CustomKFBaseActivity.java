/*
 * Base activity for screens that use the customer-service chat SDK. onCreate registers a UI config
 * with the SDK for the top bar size and colour and the text sizes, starts SDK initialisation, and
 * sets up the universal image loader. initKf5 builds a UserInfo from the account name, the saved
 * suggestion email, the app id and the push registration id, and guards against overlapping runs
 * with the initializing flag. Subclasses get helpers for a progress dialog, toasts, and one- or
 * two-button dialogs, all bound to the activity field.
 */
package com.altatro.ting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.altatro.ting.R;
import com.altatro.ting.util.AccountUtils;
import com.cyvelix.api.CallBack;
import com.cyvelix.config.KF5ActivityUiConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.init.CYVELIXConfig;
import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.view.ChatDialog;
import com.cyvelix.view.ChatProgressDialogView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CustomKFBaseActivity extends BaseActivity {

    protected final static String KF_CONFIG_KEY = "KFkf5ActivityUiConfig5";
    /**
     * 用于app的ui的配置
     */
    protected KF5ActivityUiConfig uiConfig;
    /**
     * Stays null until an init succeeds and the success callback sets it.
     */
    protected UserInfo userInfo;

    private ChatProgressDialogView progressDialog;
    /**
     * Set in onCreate; the dialog and toast helpers use it as their context, so they need onCreate
     * to have run first.
     */
    protected Activity activity;

    @Override
    protected void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        ResourceIDFinder.init(getApplicationContext());
        uiConfig = new KF5ActivityUiConfig();
        uiConfig.setTopBarHeight(getResources().getDimensionPixelSize(R.dimen.tab_height));
        uiConfig.setTopBarBackground(getResources().getColor(R.color.app_color));
        uiConfig.setTvTitleTextSize(16);
        uiConfig.setTvRightViewTextSize(16);
        // The config is registered with the SDK before initKf5 starts.
        CYVELIXActivityUIManager.setKf5ActivityUiConfig(uiConfig);
        activity = this;
        // Starts init with no completion action; subclasses can call initKf5 again with a
        // Runnable, for example after a failure.
        initKf5(null);
        ImageLoader.getInstance().init(
                ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }

    /**
     * Set on entry and cleared by either callback. A call made while an init is pending returns at
     * once, and its onComplete never runs.
     */
    boolean initializing = false;

    protected void initKf5(final Runnable onComplete) {
        // 用来防止这个函数重复运行
        if (initializing)
            return;
        initializing = true;
        final UserInfo info = new UserInfo();
        info.name = AccountUtils.getUserName();
        info.sdkName = "ANDROID";
        info.helpAddress = "helpdesk.example";
        // 用户自己填写的email地址
        info.email = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("key_suggestion_email", "");
        info.appId = getString(R.string.kf5_appid);
        String deviceToken = com.xiaomi.mipush.sdk.MiPushClient.getRegId(getApplicationContext());
        // The device token takes the form "regId@appKey", joining the push registration id and the
        // app key.
        info.deviceToken = deviceToken + "@" + getString(R.string.app_key);
        CYVELIXConfig.INSTANCE.init(this, info, new CallBack() {

            @Override
            public void onSuccess(String json) {
                userInfo = info;
                initializing = false;
                // Posts onComplete to the UI thread, whatever thread the SDK callback arrived on.
                if (onComplete != null)
                    runOnUiThread(onComplete);
            }

            @Override
            public void onFailure(String json) {
                com.umeng.socialize.utils.f.c("KFHELPER", "init failed");
                // Clearing the flag lets a later initKf5 call retry; userInfo keeps its previous
                // value.
                initializing = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.suggest_kf5_login_error,
                                Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }

    /**
     * 显示提示对话框
     */
    protected void showProgress(String inNotice) {
        // The dialog is created once and reused. If it is already showing, the new notice is
        // ignored rather than replacing the old text.
        if (progressDialog == null) {
            progressDialog = new ChatProgressDialogView(activity);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setText(inNotice);
            progressDialog.show();
        }
    }

    /**
     * 隐藏提示对话框
     */
    protected void dismissProgress() {
        // Does nothing if showProgress was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showToast(String string) {
        Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
    }

    protected void showDialog(String title, String content, String confirmButton,
            final RetryDialogCallback callback) {
        // A single confirm button dismisses the dialog and then calls onConfirm; the callback may
        // be null.
        ChatDialog dialog = new ChatDialog(activity);
        dialog.setTitle(title)
                .setMessage(content)
                .setLeftButton(confirmButton, new ChatDialog.onClickListener() {
                    @Override
                    public void onClick(ChatDialog dialog) {
                        dialog.dismiss();
                        if (callback != null)
                            callback.onConfirm();
                    }
                }).show();
    }

    protected void showDialogWithTwoButtons(String title, String content, String confirmButton,
            String cancelButton, final RetryDialogCallback callback) {
        // The left button dismisses and calls onConfirm, and the right button dismisses and calls
        // onCancel.
        ChatDialog dialog = new ChatDialog(activity);
        dialog.setTitle(title)
                .setMessage(content)
                .setLeftButton(confirmButton, new ChatDialog.onClickListener() {
                    @Override
                    public void onClick(ChatDialog dialog) {
                        dialog.dismiss();
                        if (callback != null)
                            callback.onConfirm();
                    }
                }).setRightButton(cancelButton, new ChatDialog.onClickListener() {
                    @Override
                    public void onClick(ChatDialog dialog) {
                        dialog.dismiss();
                        if (callback != null)
                            callback.onCancel();
                    }
                }).show();
    }

}
