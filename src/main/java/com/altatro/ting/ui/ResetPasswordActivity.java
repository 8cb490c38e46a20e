/*
 * Lets a user ask for a password reset by email. The submit button checks the field and, when it
 * holds text, runs ResetPasswordTask in the background with that address. The up button hides the
 * keyboard and closes the screen.
 */
package com.altatro.ting.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		
		ActionBar ab = getSupportActionBar();
		ab.setTitle(getString(R.string.login_forgotpw_title));
		ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		EditText email = (EditText) findViewById(R.id.editEmail);
		// Only an empty field is rejected; whitespace counts as text and is passed to the task
		// unchanged.
		if (email.getText().toString().length() == 0) {
			AlertDialog dialog = new AlertDialog.Builder(ResetPasswordActivity.this).create();
			dialog.setTitle(getString(R.string.app_name));
        	dialog.setMessage(getString(R.string.login_forgotpw_inputempty));
        	// The OK listener does nothing, since the dialog dismisses itself when its button is
        	// tapped.
        	dialog.setButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
			        }
			 });
        	dialog.show();
		} else {
			ResetPasswordTask task = new ResetPasswordTask(ResetPasswordActivity.this);
	        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it
	        // behind them on the default serial executor.
	        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email.getText().toString());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Hides the keyboard before closing. getCurrentFocus can return null, and any
			// exception here is ignored so that finish still runs.
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {
			}
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
