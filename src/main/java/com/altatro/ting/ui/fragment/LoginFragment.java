/*
 * Drives a sign-in screen with password login, e-mail sign-up, and Weibo, QQ or Weixin sign-in
 * through the Umeng social SDK. Button taps validate the input and start a background login or
 * sign-up task, or start platform authorization whose uid and token go to a third-party login
 * task. Each of these paths shows the single shared progress dialog. onLoginResult either shows an
 * error toast, or broadcasts com.altatro.login_success and then syncs VIP status and check-in data
 * before the host activity finishes. The mode field, set by switchMode, decides the layout, the
 * options menu and whether the success broadcast alone closes the screen.
 */
package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.common.callback.CheckInCallback;
import com.altatro.common.callback.ResultCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.dict.util.NetworkUtils;
import com.altatro.ting.R;
import com.altatro.ting.core.ApiClient;
import com.altatro.ting.data.LocalDataStore;
import com.altatro.ting.io.model.CheckInResponse;
import com.altatro.ting.ui.LoginActivity;
import com.altatro.ting.ui.LoginWebActivity;
import com.altatro.ting.ui.ResetPasswordActivity;
import com.altatro.ting.util.AccountUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

import java.util.List;
import java.util.regex.Pattern;

public class LoginFragment extends SherlockFragment implements OnClickListener {
	public static final String TAG = LoginFragment.class.getSimpleName();
	Activity activity;
	EditText usernameEdit, passwordEdit;
	ProgressDialog progressDialog;
	SharedPreferences preferences;
	boolean busy = false;
	private View openIdLabel, openIdContent;
	private TextView forgotView;

	private Button loginButton, weiboButton, qqButton;
	/**
	 * Current screen mode, one of the MODE_ constants below. Only switchMode assigns it, and only
	 * for MODE_LOGIN, MODE_ACCOUNT and MODE_SIGNUP, so the third-party modes never stick.
	 */
	int mode;
	public static final int MODE_LOGIN = 0, MODE_WEIBO = 1, MODE_QQ = 2, MODE_SIGNUP = 3, MODE_ACCOUNT = 4, MODE_WEIXIN = 5;
	LocalDataStore dataStore;
	/**
	 * SDK controller created with the "com.umeng.login" descriptor; the SSO handlers registered in
	 * onCreate and the lookup in onActivityResult both go through its config.
	 */
	private UMSocialService shareController = UMServiceFactory.getUMSocialService("com.umeng.login");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		dataStore = new LocalDataStore(getSherlockActivity());

		// Registered here and unregistered in onDestroy, so the receiver lives for the fragment's
		// whole life and also hears the success broadcast this fragment sends itself.
		LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(loginReceiver, new IntentFilter("com.altatro.login_success"));

		shareController.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
		// The QQ and Weixin handlers get their key and secret from JniApi for the current LANGUAGE
		// string plus a platform tag, and must be added to the SDK before authorizePlatform can
		// use them.
		com.umeng.socialize.sso.UMQQSsoHandler qqSsoHandler = new com.umeng.socialize.sso.UMQQSsoHandler(getActivity(), JniApi.getApiKey(getString(R.string.LANGUAGE), "qq"), JniApi.getApiSecret(getString(R.string.LANGUAGE),
				"qq"));
		qqSsoHandler.addToSocialSDK();
		com.umeng.socialize.weixin.controller.UMWXHandler wxSsoHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(getActivity(), JniApi.getApiKey(getString(R.string.LANGUAGE), "wx"), JniApi.getApiSecret(getString(R.string.LANGUAGE),
				"wx"));
		wxSsoHandler.addToSocialSDK();
	}

	BroadcastReceiver loginReceiver = new LoginReceiver(this);

	public final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	public boolean isInvalidEmail(String email) {
		return !EMAIL_PATTERN.matcher(email).matches();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());

		usernameEdit = (EditText) view.findViewById(R.id.username_edit_view);
		passwordEdit = (EditText) view.findViewById(R.id.password_edit_view);

		loginButton = (Button) view.findViewById(R.id.action_button);
		loginButton.setOnClickListener(this);
		weiboButton = (Button) view.findViewById(R.id.login_weibo_account_button);
		weiboButton.setOnClickListener(this);
		qqButton = (Button) view.findViewById(R.id.login_qq_account_button);
		qqButton.setOnClickListener(this);
		view.findViewById(R.id.login_weixin_account_button).setOnClickListener(this);

		openIdLabel = view.findViewById(R.id.openid_textview);
		openIdContent = view.findViewById(R.id.openid_content);
		forgotView = (TextView) view.findViewById(R.id.login_forgot);
		forgotView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgotView.getPaint().setAntiAlias(true);
		forgotView.setOnClickListener(this);

		// Pre-fills the username from the saved preference; an absent or empty value leaves the
		// field as the layout sets it.
		String lastLoginUser = preferences.getString("key_lastLoginInputName", null);
		if (!TextUtils.isEmpty(lastLoginUser)) {
			usernameEdit.setText(lastLoginUser);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// Dismissing the dialog here keeps it from staying attached to a window that is being torn
		// down.
		LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(loginReceiver);
		hideKeyboard();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Any exception, such as views or an activity that are already gone, is swallowed, so it can
	 * be called late in teardown.
	 */
	final void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only MODE_LOGIN gets a menu, and its first item is retitled as the sign-up button.
		// switchMode calls invalidateOptionsMenu so this runs again after each mode change.
		switch (mode) {
		case MODE_LOGIN:
			inflater.inflate(R.menu.login_fragment_menu, menu);
			menu.getItem(0).setTitle(getString(R.string.sign_up_button));
			break;
		case MODE_WEIBO:
		case MODE_QQ:
		case MODE_SIGNUP:
		case MODE_ACCOUNT:
		default:
			break;
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		// The menu_login item opens a fresh LoginActivity in MODE_SIGNUP rather than switching
		// this fragment. Every item, handled or not, is reported as consumed.
		if (itemID == R.id.menu_login) {
			Intent intent = new Intent(getSherlockActivity(), LoginActivity.class);
			intent.putExtra("mode", MODE_SIGNUP);
			getSherlockActivity().startActivity(intent);
		} else if (itemID == android.R.id.home) {
			hideKeyboard();
			if (!activity.isFinishing())
				activity.finish();
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.action_button) {
			if (validateInput()) {
				showProgressDialog();
				// The dialog is shown before the task starts. MODE_WEIBO, MODE_QQ or MODE_WEIXIN
				// never reach here because switchMode doesn't store them.
				if (mode == MODE_LOGIN || mode == MODE_ACCOUNT) {
					new LoginTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });

				} else if (mode == MODE_SIGNUP) {
					new SignUpTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });

				}
			}
		} else if (id == R.id.login_weibo_account_button) {
			// Without the Weibo app the platform's page signs in, in the web login.
			if (isWeiboInstalled(activity)) {
				switchMode(MODE_WEIBO);
			} else {
				startActivity(new Intent(getSherlockActivity(), LoginWebActivity.class).putExtra("mode", LoginWebFragment.WEIBO_LOGIN));
			}
		} else if (id == R.id.login_qq_account_button) {
			switchMode(MODE_QQ);
		} else if (id == R.id.login_forgot) {
			startActivity(new Intent(getSherlockActivity(), ResetPasswordActivity.class));
		} else if (id == R.id.login_weixin_account_button) {
			switchMode(MODE_WEIXIN);
		}
	}

	/**
	 * Login and account modes show all controls. Sign-up hides the third-party buttons, OpenID
	 * section and forgot link and changes the hint to an e-mail prompt. Platform modes only start
	 * authorization and leave mode unchanged.
	 */
	public void switchMode(int mode) {
		switch (mode) {
		case MODE_LOGIN:
		case MODE_ACCOUNT:
			this.mode = mode;
			getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.login_account_title));
			loginButton.setVisibility(View.VISIBLE);
			loginButton.setText(getString(R.string.button_login));
			weiboButton.setVisibility(View.VISIBLE);
			qqButton.setVisibility(View.VISIBLE);
			openIdLabel.setVisibility(View.VISIBLE);
			openIdContent.setVisibility(View.VISIBLE);
			forgotView.setVisibility(View.VISIBLE);
			break;
		case MODE_WEIBO:
			authorizePlatform(SHARE_MEDIA.SINA);
			break;
		case MODE_WEIXIN:
			authorizePlatform(SHARE_MEDIA.WEIXIN);
			break;
		case MODE_QQ:
			authorizePlatform(SHARE_MEDIA.QQ);
			break;
		case MODE_SIGNUP:
			this.mode = mode;
			getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.sign_up_button));
			usernameEdit.setHint(activity.getString(R.string.login_email_address));
			loginButton.setVisibility(View.VISIBLE);
			loginButton.setText(getString(R.string.sign_up_button));
			weiboButton.setVisibility(View.GONE);
			qqButton.setVisibility(View.GONE);
			openIdLabel.setVisibility(View.GONE);
			openIdContent.setVisibility(View.GONE);
			forgotView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		getSherlockActivity().invalidateOptionsMenu();
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast. Blank checks use
	 * trimmed text, but the sign-up length check uses the raw password, so "abc12" (5 chars) fails
	 * with the length toast before the e-mail check.
	 */
	private boolean validateInput() {
		boolean result = false;
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		if (username.trim().length() == 0) {
			Toast.makeText(getSherlockActivity(), getString(R.string.toast_username_empty), Toast.LENGTH_LONG).show();
		} else if (password.trim().length() == 0) {
			Toast.makeText(getSherlockActivity(), getString(R.string.toast_pwd_empty_error), Toast.LENGTH_LONG).show();
		} else {
			if (mode == MODE_SIGNUP) {
				if (password.length() < 6) {
					Toast.makeText(getSherlockActivity(), getString(R.string.toast_pwd_length_error), Toast.LENGTH_LONG).show();
					return result;
				} else if (isInvalidEmail(username)) {
					Toast.makeText(getSherlockActivity(), getString(R.string.toast_mail_format_error), Toast.LENGTH_LONG).show();
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	public void showProgressDialog() {
		if (getSherlockActivity() != null && !getSherlockActivity().isFinishing()) {
			// Dismissing any earlier dialog first keeps a single dialog referenced. The new one
			// can't be cancelled, so only code paths such as onLoginResult or VipSyncCallback
			// close it.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.progress_waiting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Scans every installed package, comparing names case-insensitively. Any exception while
	 * listing packages yields false, which sends the user to web login.
	 */
	public static boolean isWeiboInstalled(Activity ac) {
		try {
			List<PackageInfo> packageInfo = ac.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packageInfo.size(); i++) {
				if (packageInfo.get(i).packageName.equalsIgnoreCase("com.sina.weibo")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Cases not matched below fall through to the common success tail. For success true, codes 0
	 * and 3 toast and code 1 broadcasts and syncs, and any other code, such as 2, reaches the
	 * tail. For success false, codes 0 and 2 toast and others reach the tail.
	 */
	public void onLoginResult(boolean success, Integer errorType) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				if (getSherlockActivity() != null && !getSherlockActivity().isFinishing()) {
					progressDialog.dismiss();
				}
			}
			if (success) {
				// Code 1 does not finish the activity here. In MODE_LOGIN the broadcast reaches
				// LoginReceiver, which finishes it, and VipSyncCallback finishes it otherwise.
				switch (errorType) {
				case 0:
					if (NetworkUtils.isNetworkError(getActivity())) {
						Toast.makeText(getSherlockActivity(), getString(R.string.toast_login_network_error), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getSherlockActivity(), getString(R.string.alert_sync_err2), Toast.LENGTH_LONG).show();
					}
					return;
				case 1:
					LocalBroadcastManager.getInstance(getSherlockActivity()).sendBroadcast(new Intent("com.altatro.login_success"));
					syncVipStatus();
					loadUserInfo();
					return;
				case 3:
					Toast.makeText(getSherlockActivity(), getString(R.string.toast_login_psdwrong), Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				switch (errorType) {
				case 0:
					Toast.makeText(getSherlockActivity(), getString(R.string.toast_login_register_fail), Toast.LENGTH_SHORT).show();
					return;
				case 2:
					Toast.makeText(getSherlockActivity(), getString(R.string.toast_login_register_userex), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// In MODE_ACCOUNT the activity is left open until VipSyncCallback finishes it after
			// the VIP sync; in other modes it finishes immediately.
			hideKeyboard();
			LocalBroadcastManager.getInstance(getSherlockActivity()).sendBroadcast(new Intent("com.altatro.login_success"));
			if (mode == MODE_ACCOUNT) {
				syncVipStatus();
			} else if (!activity.isFinishing())
				activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadUserInfo() {
		ApiClient.checkIn(new CheckInResultCallback(this));
	}

	/**
	 * The dialog is re-shown so the user waits during the VIP request; errors from showing it are
	 * ignored. VipSyncCallback dismisses it and finishes the activity.
	 */
	private void syncVipStatus() {
		try {
			if (progressDialog != null && !activity.isFinishing())
				progressDialog.show();
		} catch (Exception e) {
		}

		ApiClient.getInstance().updateVipEndTime(new VipSyncCallback(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the SSO handler registered for this request code; without it the
		// platform app's authorization never reaches AuthListener.
		com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** 授权。授权成功后使用第三方账号登录 */
	private void authorizePlatform(final SHARE_MEDIA platform) {
		// Results arrive through AuthListener.onComplete, onError or onCancel.
		shareController.doOauthVerify(getActivity(), platform, new AuthListener(this));

	}

	static class LoginReceiver extends BroadcastReceiver {

		LoginReceiver(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the screen only in MODE_LOGIN; other modes leave closing to onLoginResult or
			// VipSyncCallback.
			if (fragment.mode == LoginFragment.MODE_LOGIN) {
				fragment.hideKeyboard();
				if (!fragment.activity.isFinishing())
					fragment.activity.finish();
			}
		}

		final LoginFragment fragment;
	}

	static class CheckInResultCallback implements CheckInCallback<CheckInResponse> {

		CheckInResultCallback(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResult(boolean result, CheckInResponse checkinResult) {
			// Acts only when the response marks the user as checked in. It refreshes account
			// state, notifies listeners, and stores the continuous count as a string under
			// key_user_checkin_continus.
			if (checkinResult.ischeckin) {
				AccountUtils.refreshCheckInStatus();
				LocalBroadcastManager.getInstance(fragment.getSherlockActivity())
						.sendBroadcast(new Intent("com.altatro.ting.check_in_status_changed"));
				final SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(JniApi.appcontext).edit();
				editor.putString("key_user_checkin_continus", String.valueOf(checkinResult.continuous));
				editor.commit();
			}
		}

		final LoginFragment fragment;
	}

	static class VipSyncCallback implements ResultCallback<String> {

		VipSyncCallback(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResult(boolean flag, String s) {
			// The dialog closes only while the activity is alive. The VIP broadcast and finish
			// happen whatever the flag reports, so the sync outcome never keeps the screen open.
			if (fragment.progressDialog != null && fragment.getSherlockActivity() != null
					&& !fragment.getActivity().isFinishing())
				fragment.progressDialog.dismiss();
			LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(new Intent("com.altatro.ting.vip_status_changed"));
			if (!fragment.activity.isFinishing())
				fragment.activity.finish();
		}

		final LoginFragment fragment;
	}

	static class AuthListener implements UMAuthListener {

		AuthListener(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(com.umeng.socialize.exception.SocializeException error, SHARE_MEDIA platform) {
			try {
				// Failures from a detached fragment are ignored.
				Toast.makeText(fragment.getActivity(), "\u6388\u6743\u9519\u8BEF", Toast.LENGTH_SHORT).show();
			} catch (Exception exception) {
			}
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA provider) {
			String uid = "";
			String platform = "";
			String token = "";
			// Each provider keeps its token and id under different keys. QQ and Weixin use
			// access_token and openid, and Sina uses uid. Any other provider leaves all three
			// strings empty.
			if (provider == SHARE_MEDIA.QQ) {
				token = value.getString("access_token");
				uid = value.getString("openid");
				platform = "qq";
			} else if (provider == SHARE_MEDIA.WEIXIN) {
				token = value.getString("access_token");
				uid = value.getString("openid");
				platform = "weixin";
			} else if (provider == SHARE_MEDIA.SINA) {
				token = value.getString("access_token");
				// Sina may return the token as access_key when access_token is empty.
				if (TextUtils.isEmpty(token))
					token = value.getString("access_key");
				uid = value.getString("uid");
				platform = "weibo";
			}
			(new ThirdPartyLoginTask(fragment)).execute(new String[] { platform, uid, token });
			fragment.showProgressDialog();
		}

		@Override
		public void onCancel(SHARE_MEDIA provider) {
			try {
				// Failures after the fragment detaches are ignored.
				Toast.makeText(fragment.getActivity(), "\u6388\u6743\u53D6\u6D88", Toast.LENGTH_SHORT).show();
			} catch (Exception exception) {
			}
		}

		final LoginFragment fragment;
	}
}
