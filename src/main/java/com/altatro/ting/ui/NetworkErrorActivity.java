/*
 * Gives the user a way out of a failed network state. The action button retries the homepage load
 * over the network behind a blocking spinner; on a non-null result it broadcasts
 * "network_error_refresh", sets RESULT_OK and finishes. The offline button opens the offline
 * channel list instead. The back key does not leave directly but asks for confirmation, and
 * confirming sets RESULT_CANCELED and finishes.
 */
package com.altatro.ting.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.common.callback.RequestCallback;
import com.altatro.ting.R;
import com.altatro.ting.io.model.TingHomepageModel;
import com.altatro.ting.io.request.BaseRequest;
import com.altatro.ting.io.request.HomepageLoadRequest;
import com.altatro.ting.core.BackgroundTasks;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class NetworkErrorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced on every retry by showProgressDialog, and dismissed by either request callback or
     * on exit.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_error_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.suggest_activity_title));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setHomeButtonEnabled(true);
        // This second title call overrides the one above, so the bar shows the app name.
        actionBar.setTitle(R.string.app_name);
        actionButton = (Button)findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);
        Button button = (Button)findViewById(R.id.action_button_offline);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                OfflineChannalListActivty.start(NetworkErrorActivity.this);
            }
        });
    }

    Button actionButton;

    @Override
    public void onClick(View v) {
        // The spinner cannot be cancelled and the retry button stays hidden until a callback
        // restores it, so only one load runs at a time from this screen.
        showProgressDialog();
        actionButton.setVisibility(View.GONE);
        // Loads the homepage with BaseRequest's network-only policy; the result in the callback
        // decides whether the screen closes.
        BackgroundTasks.getInstance().execute(new HomepageLoadRequest(this, BaseRequest.CACHE_POLICY_NETWORK_ONLY, new RequestCallback<TingHomepageModel>() {
            @Override
            public void onSuccess(final TingHomepageModel result) {
                // The work is posted with runOnUiThread because it touches the dialog and the
                // button.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        actionButton.setVisibility(View.VISIBLE);
                        // A null result is treated like a failure: the button comes back and the
                        // screen stays open.
                        if (result != null) {
                            // Other components in the process can listen for this local broadcast
                            // to reload once the load has succeeded.
                            LocalBroadcastManager.getInstance(NetworkErrorActivity.this).sendBroadcast(new Intent("network_error_refresh"));
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        actionButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }));
    }

    public void showProgressDialog() {
        // An earlier spinner is dismissed before the field is overwritten, so it does not stay on
        // screen with no reference left to close it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_connecting));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            // The home button is consumed without navigating anywhere.
            case android.R.id.home:
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    public void showExitDialog() {
        AlertDialog exitAlert = new AlertDialog.Builder(this).create();
        exitAlert.setTitle(getString(R.string.alert_title_tip));
        exitAlert.setMessage(String.format(getString(R.string.alert_exit_app), getString(R.string.app_name)));
        exitAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // RESULT_CANCELED tells the caller the user gave up; a spinner that is still
                // showing is dismissed before finishing.
                setResult(RESULT_CANCELED);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
        });
        exitAlert.setCancelable(true);
        // Cancel does nothing itself; the AlertDialog closes on any button press.
        exitAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        exitAlert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        // Back is handled here instead of in super.onKeyDown, and shows the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            returnValue = false;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }
}
