/*
 * Shows a provider's authorization page in a WebView for one of two login types and watches the
 * URLs it visits for a "code=" parameter. When a code is found, it is passed with a provider tag
 * to a LoginTask on the thread-pool executor while a non-cancelable spinner is shown.
 * showLoginPage must run after onViewCreated, because it uses webView and sets loginType, which
 * the WebViewClient callbacks read. On success, onLoginResult broadcasts a login-success intent
 * and asks ApiClient to refresh the VIP end time, finishing the host activity when that call
 * returns. On failure it finishes the activity at once, and the shared progressDialog field spans
 * all these steps.
 */
package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.common.callback.ResultCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.R;
import com.altatro.ting.core.ApiClient;
import com.altatro.ting.data.LocalDataStore;
import com.altatro.ting.util.Navigator;
import com.altatro.ting.util.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class LoginWebFragment extends SherlockFragment {
    ProgressBar progressBar;
    /**
     * Host activity captured in onAttach; used to finish the screen and to read default shared
     * preferences.
     */
    Activity activity;
    private WebView webView;
    /**
     * Stays 0 until showLoginPage sets it, and while 0 neither callback branch matches, so no
     * login starts.
     */
    int loginType;
    LocalDataStore dataManager;
    ProgressDialog progressDialog;
    public static final int WEIBO_LOGIN = 1;
    public static final int QQ_LOGIN = 2;
    /**
     * Set only when shouldOverrideUrlLoading starts a LoginTask, so onPageFinished does not start
     * a second task for the same code.
     */
    boolean loginFinished=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dataManager=new LocalDataStore(getSherlockActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView=(WebView)view.findViewById(R.id.web_login_view);
        progressBar=(ProgressBar)view.findViewById(R.id.web_load_bar);
        Navigator.showView(progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result=true;
                try {
                    if(loginType==QQ_LOGIN){
                        // Everything after "code=" is kept up to the end of the URL, e.g.
                        // "…/cb?code=abc&state=1" yields "abc&state=1".
                        int offset = url.indexOf("code=");
                        if (offset != -1) {
                            String code = url.substring(offset + "code=".length());
                            showProgressDialog();
                            loginFinished=true;
                            // Returning true tells the WebView the URL was handled here, so the
                            // redirect page itself is not loaded.
                            new LoginTask(LoginWebFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"qq", code);
                            return result;
                        }
                    }else if(loginType==WEIBO_LOGIN){
                        int offset = url.indexOf("code=");
                        if (offset != -1) {
                            String code = url.substring(offset + "code=".length());
                            // A code equal to the literal 21330 starts no login and falls through
                            // to return false, so the page loads normally.
                            if(!code.equals("21330")){
                                showProgressDialog();
                                loginFinished=true;
                                new LoginTask(LoginWebFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"weibo", code);
                                return result;
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, hiding the load bar shown in onViewCreated.
                Navigator.hideView(progressBar);
                // Catches a code in a URL whose load was not intercepted above, and is skipped
                // once a task has already been started there.
                if(!loginFinished){
                    if(loginType==QQ_LOGIN){
                        int offset = url.indexOf("code=");
                        if (offset != -1) {
                            String code = url.substring(offset + "code=".length());
                            new LoginTask(LoginWebFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"qq", code);
                            showProgressDialog();
                        }
                    }else if(loginType==WEIBO_LOGIN){
                        int offset = url.indexOf("code=");
                        if (offset != -1) {
                            String code = url.substring(offset + "code=".length());
                            if(!code.equals("21330")){
                                new LoginTask(LoginWebFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"weibo", code);
                                showProgressDialog();
                            }
                        }
                    }
                }
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.login_web_fragment,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The up/home item closes the whole host activity rather than popping the fragment.
            case android.R.id.home:
                activity.finish();
                result=true;
                break;
            default:

                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Needs webView to be set, i.e. a created view; any other type loads nothing but still sets
     * loginType and rebuilds the menu.
     */
    public void showLoginPage(int type){
        loginType = type;
        switch (loginType){
            case WEIBO_LOGIN:{
                getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.login_by_weibo_button));
                Map<String,String> paramList= RequestParams.create();
                // The client id comes from JniApi, keyed by the LANGUAGE string and a provider
                // tag.
                paramList.put("client_id",JniApi.getApiKey(getString(R.string.LANGUAGE), "sina"));
                paramList.put("response_type","code");
                try {
                    // The redirect URI is percent-encoded because buildAuthUrl appends values raw;
                    // if encoding throws, the parameter is simply left out.
                    paramList.put("redirect_uri", URLEncoder.encode(getString(R.string.open_id_auth_weibo_redirect_uri),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                paramList.put("display", "mobile");
                paramList.put("forcelogin", "true");
                // The host is read from preferences with a fallback, and the trailing '&' from
                // buildAuthUrl lets the scope be appended directly, e.g.
                // "host/2/oauth2/authorize?client_id=K&…&scope=follow_app_official_microblog".
                String url=buildAuthUrl(PreferenceManager.getDefaultSharedPreferences(activity).getString("key_weibo_auth_host", "https://open.weibo.cn")+"/2/oauth2/authorize",paramList)+"scope=follow_app_official_microblog";
                webView.loadUrl(url);
                webView.setVisibility(View.VISIBLE);
                break;
            }
            case QQ_LOGIN:{
                getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.login_by_qq_button));
                // "%%" in the format yields a literal '%', so redirect_uri arrives already
                // percent-encoded, while the two %s take the host and the client id.
                String url = String.format("%s/oauth2.0/authorize?response_type=code&client_id=%s&redirect_uri=http%%3A%%2F%%2Flogin.example&scope=get_user_info",
                        PreferenceManager.getDefaultSharedPreferences(activity).getString("key_qq_auth_host", "https://graph.qq.com"), JniApi.getApiKey(getString(R.string.LANGUAGE), "qq"));
                webView.loadUrl(url);
                webView.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Rebuilds the options menu after the action bar title has changed.
        getSherlockActivity().invalidateOptionsMenu();
    }

    // Every parameter is followed by '&', so more parameters can be appended to the result
    private String buildAuthUrl(String url, Map<String, String> params)  {
        // With an empty map no '?' is added and the URL comes back unchanged; with {a=1, b=2} it
        // becomes "url?a=1&b=2&", in keySet iteration order.
        int paramSize = params.size();
        if (paramSize > 0) {
            url += "?";
        }
        StringBuilder paramsAppender = new StringBuilder();
        paramsAppender.append(url);
        for (String key : params.keySet()) {
            String value = params.get(key);
            paramsAppender.append(key).append('=').append(value).append('&');
        }
        return paramsAppender.toString();
    }

    /**
     * Receives the login outcome; any exception thrown here, such as one from a detached fragment,
     * is silently swallowed.
     */
    public void onLoginResult(boolean result){
        try{
            if(progressDialog!=null)
                progressDialog.dismiss();
            //登录成功
            if(result){
                // Broadcast locally so other components in the app can react to the new login.
                LocalBroadcastManager.getInstance(getSherlockActivity()).sendBroadcast(new Intent("com.altatro.login_success"));
                syncVipStatus();
            }else{
                // getString needs an attached fragment, so the toast is shown only while added,
                // and the activity is finished in both cases.
                if(!isAdded()){
                    activity.finish();
                }else{
                    Toast.makeText(getSherlockActivity(), getString(R.string.toast_login_network_error),Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            }
        }catch (Exception e){
        }

    }

    private void syncVipStatus(){
        try {
            // Reshows the dialog just dismissed in onLoginResult, so the spinner stays up during
            // the VIP request.
            if(progressDialog!=null)
                progressDialog.show();
        } catch (Exception e) {
        }
        // The callback ignores result and errMsg, so it always dismisses the dialog, broadcasts a
        // VIP-status change and finishes the activity, whether or not the update succeeded.
        ApiClient.getInstance().updateVipEndTime(new ResultCallback<String>() {
            @Override
            public void onResult(boolean result, String errMsg) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.altatro.ting.vip_status_changed"));
                activity.finish();
            }
        });
    }

    public void showProgressDialog(){
        // A dialog needs a live activity window, so nothing is shown when detached or finishing.
        if(getSherlockActivity()==null||getSherlockActivity().isFinishing())
            return;
        // Dismissing any earlier dialog first keeps two spinners from stacking when a second login
        // attempt starts.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getSherlockActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_waiting));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while the login request runs.
        progressDialog.setCancelable(false);
        try {
            // Showing on a window that is being torn down can throw, so the failure is only
            // logged.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
