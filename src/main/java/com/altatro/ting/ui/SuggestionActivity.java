/*
 * Shows a feedback form with an email field and a suggestion field. When the "wantToListen" flag
 * is set, the same form works as a content request. onCreate restores draft text from default
 * shared preferences, falling back to the logged-in account email, and onPause writes both fields
 * back. A submit click checks the email pattern and that the suggestion text is not empty. It then
 * either goes through the KF5 helper, which exists only when the homepage config enables KF5 and
 * the form is not in listen mode, or runs SubmitSuggestionTask. The helper drives this screen
 * through its callback: it toggles the submit button, adds and removes image views, shows and
 * hides the loading dialog, and finishes the activity once submitted.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.EudicApplication;
import com.altatro.ting.R;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.Kf5FeedbackCallback;
import com.altatro.ting.util.Kf5FeedbackHelper;
import com.cyvelix.utils.Utils;

import java.util.regex.Pattern;

public class SuggestionActivity extends CustomKFBaseActivity implements View.OnClickListener {

	/**
	 * Read from the "wantToListen" extra in onCreate. It changes the title, hint and upload text,
	 * and it always sends submissions down the SubmitSuggestionTask path, even when kf5Helper
	 * exists.
	 */
	boolean listenMode = false;
	
	EditText suggestionEditText;
	
	/**
	 * Stays null unless the homepage config is present with use_kf5 set; it is created at most
	 * once by initKf5Helper.
	 */
	Kf5FeedbackHelper kf5Helper;
	
	/**
	 * The flag travels in the "wantToListen" extra, which onCreate reads back with a default of
	 * false.
	 */
	public static void start(Context from, boolean listenMode) {
		Intent intent = new Intent(from, SuggestionActivity.class);
		intent.putExtra("wantToListen", listenMode);
		from.startActivity(intent);
	}
	
	/**
	 * The null check keeps repeated calls from replacing an existing helper. The callback gives
	 * the helper access to this activity's views by id instead of handing it view references.
	 */
	private void initKf5Helper() {
		if (kf5Helper == null && EudicApplication.homepageConfig != null && EudicApplication.homepageConfig.use_kf5) {
			kf5Helper = new Kf5FeedbackHelper(new Kf5FeedbackCallback() {

				@Override
				public void setSubmitEnabled(boolean enable) {
					findViewById(R.id.btnSubmit).setEnabled(enable);
				}
				@Override
				public void removeImage(View view) {
					LinearLayout imageContain = (LinearLayout) findViewById(R.id.image_contain);
					imageContain.removeView(view);
				}

				@Override
				public EditText getSuggestionEditText() {
					return (EditText) findViewById(R.id.editSuggestion);
				}

				@Override
				public void addImage(View imageView, ViewGroup.LayoutParams imageLayoutParams) {
					LinearLayout imageContain = (LinearLayout) findViewById(R.id.image_contain);
					imageContain.addView(imageView, imageLayoutParams);
				}

				@Override
				public Context getContext() {
					return SuggestionActivity.this;
				}

				@Override
				public void showLoading(String htmlLabel) {
					SuggestionActivity.this.showLoadingDialog(htmlLabel);
				}

				@Override
				public void showToast(String tip) {
					Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void hideLoading() {
					SuggestionActivity.this.dismissLoadingDialog();
				}

				// The loading dialog is dismissed before finish() so it is not left open on a
				// closing activity.
				@Override
				public void onSubmitted() {
					SuggestionActivity.this.dismissLoadingDialog();
					finish();
				}

				// Gives the helper a way to post view changes onto the main thread.
				@Override
				public void runOnMainThread(Runnable runnable) {
					runOnUiThread(runnable);
				}
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_suggestion_activity);
		initKf5Helper();
		// Read after initKf5Helper, so whether the helper is created does not depend on the mode.
		listenMode = getIntent().getBooleanExtra("wantToListen", false);
		
		if(listenMode) {
			setActionBarTitle(getString(R.string.tool_I_want_listen));
			EditText editSuggestion = (EditText) findViewById(R.id.editSuggestion);
			editSuggestion.setHint(getString(R.string.suggest_content_hint_listen));
			
			TextView uploadText = (TextView) findViewById(R.id.upload_text);
			uploadText.setVisibility(View.VISIBLE);
			uploadText.setText(String.format(getString(R.string.upload_website), getString(R.string.my_ting_website)));
			
			findViewById(R.id.image_add).setVisibility(View.GONE);
		} else {
			setActionBarTitle(getString(R.string.suggest_activity_title));
			// This is the same condition initKf5Helper checks, so the image button stays visible
			// only when the helper was created; listen mode hides it in every case.
			if (EudicApplication.homepageConfig == null || !EudicApplication.homepageConfig.use_kf5) {
				findViewById(R.id.image_add).setVisibility(View.GONE);
			}
		}
				
		Button btnSuggest = (Button) findViewById(R.id.btnSubmit);
		btnSuggest.setOnClickListener(this);
		
		// Failures while restoring drafts are only printed, and fields set before the failure keep
		// their values.
		try{
		    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			EditText editEmail = (EditText) findViewById(R.id.editEmail);
			String savedEmail = settings.getString("key_suggestion_email", "");
			// The account email is used only when no draft email was saved and the user is logged
			// in.
			if (savedEmail.equals("") && AccountUtils.isLoggedIn()) {
				savedEmail = JniApi.getAppSetting("tool_auth_profile_email");
			}
			// A value without "@" is shown as empty; for example, a saved draft of "abc" leaves
			// the field blank.
			editEmail.setText(savedEmail.contains("@") ? savedEmail : "");
			
			EditText editSuggestion = (EditText) findViewById(R.id.editSuggestion);
			editSuggestion.setText(settings.getString("key_suggestion_detail", ""));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		findViewById(R.id.image_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kf5Helper.pickImage();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both fields are written on every pause, including empty ones, so the next onCreate
		// restores exactly what was on screen; commit writes synchronously.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		EditText editSuggestion = (EditText) findViewById(R.id.editSuggestion);
		EditText editEmail = (EditText) findViewById(R.id.editEmail);
		editor.putString("key_suggestion_detail", editSuggestion.getText().toString());
		editor.putString("key_suggestion_email", editEmail.getText().toString());
		editor.commit();
	}

	static public boolean isValidEmail(String email) {
		return Pattern
				.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
						Pattern.CASE_INSENSITIVE).matcher(email).matches();
	}

	@Override
	public void onClick(View v) {
		EditText editEmail = (EditText) findViewById(R.id.editEmail);
		String email = editEmail.getText().toString();
		// Kept in a field because the deferred submit in initKf5's callback reads the text
		// later.
		suggestionEditText = (EditText) findViewById(R.id.editSuggestion);
		try
		{
			// Scrolling is set up again on every click; an exception here is only printed, and
			// validation goes ahead.
			suggestionEditText.setScroller(new Scroller(getApplicationContext()));
	        suggestionEditText.setVerticalScrollBarEnabled(true);
	        suggestionEditText.setMovementMethod(new ScrollingMovementMethod());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// When both inputs are invalid, the empty-text message wins over the email message.
		if (!isValidEmail(email) || TextUtils.isEmpty(suggestionEditText.getText().toString())) {

			CustomAlertDialog alertDialog = new CustomAlertDialog(SuggestionActivity.this);
			alertDialog.setTitle(getString(R.string.app_name));
			if (TextUtils.isEmpty(suggestionEditText.getText().toString())) {
				alertDialog.setMessage(getString(R.string.suggest_empty_info_alert));
			} else {
				alertDialog.setMessage(getString(R.string.suggest_empty_mail_alert));
			}
			alertDialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.create().show();
			return;
		}
		// Read before the new email is stored, so it still holds the previous value for the
		// comparison below.
		String localEmail = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("key_suggestion_email", "");
		
		if (!listenMode && EudicApplication.homepageConfig != null && EudicApplication.homepageConfig.use_kf5) {
			// The existing KF5 user is reused only while the email is unchanged
			boolean needsInit = !email.equals(localEmail) || userInfo == null;
			if (needsInit) {
				// The new email is stored first, so a later click with the same email can skip
				// re-initialisation as long as userInfo is set.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("key_suggestion_email", email).commit();
				// Submission waits inside the runnable and reads the suggestion text only when the
				// runnable runs.
				initKf5(new Runnable() {
					@Override
					public void run() {
						kf5Helper.submit(listenMode, suggestionEditText.getText().toString());
					}
				});
			} else {
				kf5Helper.submit(listenMode, suggestionEditText.getText().toString());
			}
		}else {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("key_suggestion_email", email).commit();
			// Arguments are email then text. THREAD_POOL_EXECUTOR lets the task run alongside
			// other AsyncTasks instead of waiting on the serial default executor.
			new SubmitSuggestionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] { editEmail.getText().toString(),suggestionEditText.getText().toString()});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// getCurrentFocus can return null when nothing has focus; the empty catch absorbs that
			// so finish() still runs.
			try {
				InputMethodManager inputMethodManager = (InputMethodManager) SuggestionActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);

				inputMethodManager.hideSoftInputFromWindow(
						SuggestionActivity.this.getCurrentFocus()
								.getWindowToken(), 0);
			} catch (Exception e) {
			}
			finish();
			return true;
		}
		// Any item other than home goes to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picture capture and picture choice results are forwarded to the helper.
		if (requestCode == Utils.REQUEST_CAPTURE_PICTURE || requestCode == Utils.REQUEST_CHOICE_IMAGE) {
			kf5Helper.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
