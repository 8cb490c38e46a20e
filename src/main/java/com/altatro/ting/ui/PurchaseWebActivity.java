/*
 * Hosts the store's payment page in a WebView and intercepts navigations that report a license
 * result or hand the order to UnionPay, Alipay or WeChat Pay. The success paths all converge on
 * onPayResult: a license URL carrying "code=", a successful Alipay callback, a UnionPay activity
 * result of "success", and the local broadcast with code 0. onPayResult shows a spinner and asks
 * ApiClient to refresh the VIP end time. When that succeeds it broadcasts a VIP status change and
 * finishes with result code 2. If the check fails after payment it retries once after five
 * seconds, and a second failure finishes without that result.
 */
package com.altatro.ting.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.altatro.common.callback.ResultCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.pay.WeixinPayHelper;
import com.altatro.pay.alipay.AlipayHelper;
import com.altatro.ting.R;
import com.altatro.ting.core.ApiClient;
import com.altatro.ting.util.Navigator;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class PurchaseWebActivity extends BaseActivity {
    
    /**
     * Receives the WeChat Pay completion broadcast registered in onCreate; only a "code" extra of
     * 0 counts as paid, while any other value, or a missing extra (default -1), closes the
     * activity.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getIntExtra("code", -1)==0){
                onPayResult(true);
            }else{
                finish();
            }
        }};
    
    /**
     * Spinner shared by showCheckProgressDialog and the VIP check callback, which dismisses it in
     * both of its finishing branches.
     */
    ProgressDialog progressDialog;
    /**
     * Base store address from preferences; every prefix matched in shouldOverrideUrlLoading is
     * built from it, so the page must navigate under the same host.
     */
    private String store;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_reg_purchase_activity);
        
        setActionBarTitle(getString(R.string.purchase_vip_activity));

        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver,
                new IntentFilter("com.altatro.notification_weixin_pay_complete"));

        store = PreferenceManager.getDefaultSharedPreferences(this).getString("key_store_host", "http://www.store.example");
        WebView web = (WebView)findViewById(R.id.webview);
        WebSettings webSettings = web.getSettings();  
        // The store page is scripted, so JavaScript must be on for its buttons to trigger the
        // navigations intercepted below.
        webSettings.setJavaScriptEnabled(true);  
        
        web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any "code=" after the first character counts as a granted license; otherwise the
                // alert shown finishes the activity when dismissed, and returning true keeps the
                // WebView from trying to load the custom scheme.
                if(url.startsWith("eudic://license/")){
                    if(url.indexOf("code=")>0){
                        onPayResult(true);
                    }else{
                        String errorStr =getString(R.string.tool_reg_purchase_error);
                        String errorDetail =getString(R.string.tool_reg_purchase_detail);
                        errorStr = String.format(errorStr,errorDetail);
                        showAlert(errorStr);
                    }
                    return true;
                }else if (url.startsWith(store + "/payment/pay?orderid")) {
                    try {
                        // Parameters are read by position, not by name: for
                        // "orderid=12&tn=abc&paymethod=unionpay" this gives orderId "12", tn "abc"
                        // and paymethod "unionpay". Fewer than three pairs, or a pair without "=",
                        // throws and lands in the catch below.
                        String params = url.substring((store + "/payment/pay?").length());
                        String[] arrParams = params.split("&");
                        if (arrParams.length < 0 || arrParams[0].contains("error")) {
                            Toast.makeText(PurchaseWebActivity.this, getString(R.string.tool_reg_purchase_error), Toast.LENGTH_LONG).show();
                            finish();
                            return true;
                        }

                        String orderId = arrParams[0].split("=")[1];
                        String tn = arrParams[1].split("=")[1];
                        String paymethod = arrParams[2].split("=")[1];

                        // Only UnionPay is launched from this URL; its outcome comes back through
                        // onActivityResult. Other pay methods are swallowed without any action.
                        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(tn) && paymethod.equals("unionpay")) {
                            UPPayAssistEx.startPayByJAR(PurchaseWebActivity.this, PayActivity.class, null, null, tn, "");
                            return true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The URL is consumed even after a parse failure, so the WebView never
                    // navigates to the payment link itself.
                    return true;
                } else if (url.startsWith(store + "/purchase/alipay")) {
                    // Everything after the first "info=" is handed to the payment helper verbatim
                    // as the order string.
                    int startIndex = url.indexOf("info=") + 5;
                    String info = url.substring(startIndex);
                    AlipayHelper.pay(PurchaseWebActivity.this, info, new ResultCallback<String>() {
                        @Override
                        public void onResult(boolean success, String msg) {
                            // A failed or cancelled Alipay payment simply closes the page without
                            // a VIP check.
                            if (success) onPayResult(true); else finish();
                        }
                    });
                    return true;
                }else if(url.startsWith(store + "/purchase/weixin")){
                    int startIndex = url.indexOf("info=") + 5;
                    String info = url.substring(startIndex);
                    // No callback here; the WeChat Pay outcome arrives later through
                    // payResultReceiver.
                    WeixinPayHelper.pay(PurchaseWebActivity.this, info);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.html_progress_view).setVisibility(View.GONE);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.html_progress_view).setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error shows the same purchase-error alert, and dismissing it finishes
                // the activity.
                String errorStr =getString(R.string.tool_reg_purchase_error);
                String errorDetail =getString(R.string.tool_reg_purchase_detail);
                errorStr = String.format(errorStr,errorDetail);
                showAlert(errorStr);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                    Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }
            
        });
        String uid = JniApi.getAppSetting("tool_auth_UserId");
        // The page gets the app key, the natively stored user id and the version name, and is told
        // which three payment methods the app can handle.
        String url = String.format(
                store + "/payment/mobile_ting?appkey=%1$s&userid=%2$s&version=%3$s&meta=alipay_app&paymethod=alipay|unionpay|weixin", getString(R.string.app_key),
                uid, Navigator.getVersionName(getBaseContext()));
        web.loadUrl(url);
    }
    
    private void showAlert(String msg){
        try {
        // Skips the dialog once the activity is finishing, since showing one on a closing window
        // would fail; the surrounding catch swallows anything else.
        if(!this.isFinishing()){
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getString(R.string.app_name));
            dialog.setMessage(msg);
            dialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
           
            dialog.show();
        }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the UnionPay result: "success" in any case starts the VIP check, any other value
        // closes the page, and a null intent leaves the page open.
        if (data != null) {
            Bundle bundle = data.getExtras();
            String str = bundle.getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                onPayResult(true);
            } else {
                finish();
            }
        }
    }
    
    /**
     * With paid true a spinner is shown first; the false case is used only for the single delayed
     * retry, so a second failed check goes to the last branch and finishes without a success
     * result.
     */
    private void onPayResult(final boolean paid){
        try {
            if(paid){
                showCheckProgressDialog();
            }else{
                this.getApplicationContext();
            }
            
            ApiClient.getInstance().updateVipEndTime(new ResultCallback<String>() {
                @Override
                public void onResult(boolean success, String msg) {
                    if(success){
                        if(progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        Intent vipIntent = new Intent("com.altatro.ting.vip_status_changed");
                        LocalBroadcastManager.getInstance(PurchaseWebActivity.this).sendBroadcast(vipIntent);
                        finishWithResult(true);
                    } else if (paid) {
                        // Hops to the UI thread for the toast, and the Handler created inside is
                        // therefore bound to the main looper, so the retry also runs there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.purchase_buy_xm_toast_checkvip_fail),
                                        Toast.LENGTH_LONG).show();
                                
                                //try again
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Retrying with paid false guarantees at most one retry:
                                        // its failure dismisses the spinner left from the first
                                        // attempt and finishes.
                                        onPayResult(false);
                                    }
                                }, 5000);
                            }
                        });
                        
                    } else{
                        if(progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        finishWithResult(false);
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    private void showCheckProgressDialog(){
        try {
            // Dismisses any earlier spinner so only one is ever showing.
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(PurchaseWebActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.purchase_buy_check_vip));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void finishWithResult(boolean success) {
        try {
            if (success) {
                // Result code 2 tells the caller the VIP status was refreshed; on failure no
                // result is set, so the caller gets the default.
                PurchaseWebActivity.this.setResult(2);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
