package com.altatro.ting.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.Html;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.EudicApplication;

/**
 * The app's base activity. While it is in the foreground it is EudicApplication's current
 * activity, which the player service reads to tell whether the app is in the background.
 */
public class BaseActivity extends SherlockFragmentActivity {
    public ProgressDialog progressDialog;
    /** The brightness last set in the reader settings, 0 while none was set. */
    public static int screenBrightness;

    public void setupActivity() {
        setupActionBar();
    }

    /** Shows the up button and the title passed in the extra "title", if any. */
    public void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) setActionBarTitle(title);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /** Keeps the root layout clear of the status bar, for systems before 5.0. */
    public void adjustRootLayout(Activity activity, int rootId) {
        activity.findViewById(rootId).setFitsSystemWindows(true);
    }

    public void setTitleText(String title) {
        setActionBarTitle(title);
    }

    /** A spinner with the label (HTML) that stays until dismissLoadingDialog. */
    public void showLoadingDialog(String htmlLabel) {
        showProgressDialog();
        progressDialog.setMessage(Html.fromHtml(htmlLabel));
    }

    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    public void showLoading(String label) {
        showLoadingDialog(label);
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EudicApplication.setCurrentActivity(this);
        com.altatro.ting.util.Navigator.applyOrientation(this); // The landscape setting
    }

    @Override
    protected void onPause() {
        super.onPause();
        EudicApplication.setCurrentActivity(null);
    }
}
