/*
 * Builds the settings screen: onViewCreated loads stored preferences into four checkboxes,
 * attaches one listener object per box, and routes every row tap through onClick. The row taps and
 * the checkbox listeners write the same preference keys, so tapping a row flips its box and that
 * box's listener also stores the value. A LoginSuccessReceiver registered in onCreate and removed
 * in onDestroy, together with onResume, calls updateLoginState to redraw the account and
 * dictionary rows. Word-library sync shows a non-cancellable progressDialog that
 * SyncResultCallback dismisses.
 */
package com.altatro.ting.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altatro.dict.DictLanguageHelper;
import com.altatro.dict.DictSyncManager;
import com.altatro.dict.KeyboardUrls;
import com.altatro.ting.R;
import com.altatro.ting.ui.CacheManagerListActivity;
import com.altatro.ting.ui.LoginActivity;
import com.altatro.ting.ui.ReaderSettingActivity;
import com.altatro.ting.ui.SwitchLocalStorageActivity;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.Navigator;
import com.altatro.ting.util.StartupTasks;

import java.util.List;

public class SettingFragmentView extends Fragment implements View.OnClickListener{

	/**
	 * Package-private so SyncResultCallback can dismiss it; holds the dialog from the latest
	 * showProgress call and stays null until the first sync.
	 */
	ProgressDialog progressDialog;
	
	private TextView userInfoText;
	private TextView userInfoDetailText;
	private RelativeLayout userInfoLayout;
	private RelativeLayout syncLayout;
	private RelativeLayout cacheLayout;
	private RelativeLayout softEudictLayout;
	private RelativeLayout wifiLayout;
	private RelativeLayout orientationLayout;
	private RelativeLayout marketLayout;
	private RelativeLayout localStorageLayout;
	
	private TextView softEudictText;
	
 
	private CheckBox wifiCheck;
    private CheckBox playWifiCheck;
	private CheckBox orientationCheck;
	private CheckBox pushCheck;
	private View wifiPlay;
	
	/**
	 * Created on the first About tap and reused for later taps.
	 */
	private StartupTasks aboutVersionHelper;
	
 
	/**
	 * Lives for the whole fragment, not just its view: registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver loginReceiver = new LoginSuccessReceiver(this);
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, new IntentFilter(
                "com.altatro.login_success"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.setting_fragment_view, container, false);
		return view;
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		// 读取Preferences设置选项
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        userInfoText = (TextView) view.findViewById(R.id.userinfo_text);
		userInfoDetailText = (TextView) view.findViewById(R.id.userinfo_detailtext);
		softEudictText = (TextView) view.findViewById(R.id.soft_eudict_text);
		
		wifiCheck = (CheckBox) view.findViewById(R.id.wifi_setting_check);
		
		playWifiCheck = (CheckBox) view.findViewById(R.id.play_wifi_setting_check);

		TextView versionText = (TextView) view.findViewById(R.id.about_version_text);
		versionText.setText(getText(R.string.setting_soft_version_format) + Navigator.getVersionName(getActivity()));
		 		 
		// A missing key defaults to true (download on Wi-Fi only), so on first run the download
		// box, which means mobile downloads are allowed, starts unchecked.
		boolean wifiOnlyDownload = prefs.getBoolean("Key_Subscribe_Wifi_Only", true);

		// Defaults to false, so the playback box starts unchecked until the user turns it on.
		boolean useWlan = prefs.getBoolean("reader_setting_use_wlan",false);
		
		// 设置Wifi CheckBox状态
		wifiCheck.setChecked(!wifiOnlyDownload);
		// 设置Wifi CheckBox监听事件
		wifiCheck.setOnCheckedChangeListener(new WifiOnlyListener(this,prefs));
		//设置移动网络WIFI事件
        playWifiCheck.setChecked(useWlan);
        // Each box gets its stored state before its listener is attached, so restoring it never
        // writes the preference back or triggers the orientation and push side effects.
        playWifiCheck.setOnCheckedChangeListener(new WifiPlayListener(this,prefs));
        
		orientationCheck = (CheckBox) view.findViewById(R.id.orientation_setting_check);

		// Landscape is allowed when the key has never been written.
		boolean allowLandscape = prefs.getBoolean(
				"KEY_SUPPORT_ORIENTATION_LANDSCAPE", true);
		// 设置Orientation CheckBox状态
		orientationCheck.setChecked(allowLandscape);
		// 设置Orientation CheckBox监听事件
		orientationCheck.setOnCheckedChangeListener(new OrientationListener(this,prefs));

		pushCheck = (CheckBox) view.findViewById(R.id.push_setting_check);

		// Push is on when the key has never been written.
		boolean allowPush = prefs.getBoolean(
				"KEY_ALLOW_PUSH", true);
		// 设置Push CheckBox状态
		pushCheck.setChecked(allowPush);

		// 设置Push CheckBox监听事件
		pushCheck.setOnCheckedChangeListener(new PushListener(this,prefs));

		// Each row forwards taps to onClick, which picks the action by view id.
		userInfoLayout = (RelativeLayout) view.findViewById(R.id.userinfo_lay);
		userInfoLayout.setOnClickListener(this);
		
		syncLayout =  (RelativeLayout) view.findViewById(R.id.sync_lay);
		syncLayout.setOnClickListener(this);
		
		cacheLayout =  (RelativeLayout) view.findViewById(R.id.cache_lay);
		cacheLayout.setOnClickListener(this);
		
		softEudictLayout =  (RelativeLayout) view.findViewById(R.id.soft_eudict_lay);
		softEudictLayout.setOnClickListener(this);
		
		wifiLayout =  (RelativeLayout) view.findViewById(R.id.wifi_lay);
		wifiLayout.setOnClickListener(this);
		
		wifiPlay = view.findViewById(R.id.wifi_play);
		wifiPlay.setOnClickListener(this);
		
		orientationLayout =  (RelativeLayout) view.findViewById(R.id.orientation_lay);
		orientationLayout.setOnClickListener(this);
		
		View pushSettingLayout = view.findViewById(R.id.push_setting_lay);
		pushSettingLayout.setOnClickListener(this);
		
		marketLayout =  (RelativeLayout) view.findViewById(R.id.market_lay);
		marketLayout.setOnClickListener(this);
		
		localStorageLayout =  (RelativeLayout) view.findViewById(R.id.localstorage_lay);
		localStorageLayout.setOnClickListener(this);
		
		View readerLay = view.findViewById(R.id.reader_lay);
		readerLay.setOnClickListener(this);

        View aboutVersionLay = view.findViewById(R.id.about_version_lay);
        aboutVersionLay.setOnClickListener(this);

		// Must run after the fields above are assigned, since it writes into those views.
		updateLoginState();
		
	}
	

	/**
	 * Shows either the login prompt with the corner marker or the profile label with the user
	 * name, then labels the dictionary row. Any exception, such as a broadcast arriving before
	 * onViewCreated has set the view fields, is swallowed and the rows keep their old text.
	 */
	public void updateLoginState(){
		try {
			if (!AccountUtils.isLoggedIn()) {
				userInfoText.setText(getString(R.string.setting_login_cell));
				userInfoDetailText.setText("");
				userInfoLayout.findViewById(R.id.userinfo_cate_corner).setVisibility(View.VISIBLE);
			} else {
				userInfoText.setText(getString(R.string.settint_userpro));
				userInfoDetailText.setText(AccountUtils.getUserName());
				userInfoLayout.findViewById(R.id.userinfo_cate_corner).setVisibility(View.GONE);
			}
			// The dictionary row reads "open" when the dictionary for the LANGUAGE resource is
			// installed, and "download" otherwise.
			if(DictLanguageHelper.isDictInstalled(R.string.LANGUAGE, getActivity())){
				softEudictText.setText(getString(R.string.setting_open_eudict));
			}else{
				softEudictText.setText(getString(R.string.setting_download_eudict));
			}

		} catch (Exception e) {
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Catches changes made while another screen was in front, such as a dictionary installed
		// or a login finished elsewhere.
		updateLoginState();
	}
	
	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, while getActivity() still returns the activity the
		// receiver was registered with.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	/**
	 * Dispatches each row tap by view id; the toggle rows flip their checkbox, and the rest open
	 * screens, start a sync or show info.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		// A logged-in user tapping the account row gets no action.
		if(v.getId() == R.id.userinfo_lay){
			if (!AccountUtils.isLoggedIn()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
		}
		}else if(v.getId() == R.id.sync_lay){
			
			boolean isLogined = AccountUtils.isLoggedIn();
			
			// Without login the sync toast is shown, the login screen opens and the method returns
			// before any progress dialog appears.
			if(!isLogined){
				
				Toast.makeText(getActivity(), getString(R.string.toast_sync_lib_not_login),
						Toast.LENGTH_LONG).show();
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			
			// The dialog cannot be cancelled. SyncResultCallback dismisses it, or the catch below
			// when the sync cannot start.
			showProgress(getString(R.string.progress_sync_word_lib));
			
			// If syncWordLibrary throws before it starts, no callback will arrive, so the dialog
			// is dismissed here.
			try {
				DictSyncManager.getInstance().syncWordLibrary(new SyncResultCallback(this));
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
			
			
		}else if(v.getId() == R.id.cache_lay){
			
			startActivity(new Intent(getActivity(), CacheManagerListActivity.class));
		}else if(v.getId() == R.id.soft_eudict_lay){
			try {
				DictLanguageHelper.launchDict(R.string.LANGUAGE, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v.getId() == R.id.wifi_lay){
			final SharedPreferences prefs = PreferenceManager
	                .getDefaultSharedPreferences(getActivity());
			// ck is the state before the tap. setChecked(!ck) fires WifiOnlyListener, which stores
			// !(!ck); this line then writes the same value again. Example: checked box, tap, box
			// unchecked, Key_Subscribe_Wifi_Only becomes true.
			boolean ck = wifiCheck.isChecked();
			wifiCheck.setChecked(!ck);
			// 勾选表示允许移动网络下载，所以仅WiFi的值与新的勾选状态相反
			prefs.edit()
			.putBoolean("Key_Subscribe_Wifi_Only", ck).commit();
		}else if(v.getId() == R.id.wifi_play){
			final SharedPreferences prefs = PreferenceManager
	                .getDefaultSharedPreferences(getActivity());
			// Unlike the download row, this value is not inverted: the new box state !ck is
			// stored, matching what WifiPlayListener writes when the flip fires it.
			boolean ck = playWifiCheck.isChecked();
			playWifiCheck.setChecked(!ck);
			prefs.edit()
			.putBoolean("reader_setting_use_wlan", !ck).commit();
		}else if(v.getId() == R.id.orientation_lay){
			final SharedPreferences prefs = PreferenceManager
	                .getDefaultSharedPreferences(getActivity());
			// The flip fires OrientationListener, so the key is saved and applyOrientation runs
			// once there and once again below.
			boolean ck = orientationCheck.isChecked();
			orientationCheck.setChecked(!ck);
			prefs.edit()
			.putBoolean("KEY_SUPPORT_ORIENTATION_LANDSCAPE", !ck).commit();
			Navigator.applyOrientation(getActivity());
		}else if(v.getId() == R.id.push_setting_lay){
			final SharedPreferences prefs = PreferenceManager
	                .getDefaultSharedPreferences(getActivity());
			// Flipping the box is the whole action: PushListener then saves KEY_ALLOW_PUSH and
			// registers or unregisters push.
			boolean ck = pushCheck.isChecked();
			pushCheck.setChecked(!ck);
			
		}else if(v.getId() == R.id.market_lay){
			// Opens this app's store page through the market: scheme.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
			// resolveActivity returns null when no installed app handles market: links; in that
			// case only the rating toast is shown.
			if (intent.resolveActivity(getActivity()
					.getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.toast_rating), Toast.LENGTH_SHORT)
						.show();
			}
		}else if(v.getId() == R.id.localstorage_lay){
			// Any exception from starting the storage screen is printed and the tap does nothing.
			try {
				startActivity(new Intent(getActivity(), SwitchLocalStorageActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v.getId() == R.id.reader_lay){
			startActivity(new Intent(getActivity(), ReaderSettingActivity.class));
		}else if(v.getId() == R.id.about_version_lay){
			// Reuses one StartupTasks across taps, built with the current activity on first use.
			if (aboutVersionHelper == null) aboutVersionHelper = new StartupTasks(getActivity());
			aboutVersionHelper.showVersionInfo();
		}
	
	}
	
	/**
	 * The keyboard package and download URL are chosen from the LANGUAGE resource. "fr" keeps the
	 * base package with the French URL. "de" gives "com.altatro.keyboard.de" with the German URL.
	 * Anything else gives ".es" with the Spanish URL.
	 */
	private void switchInputMethod() {
		String inputName = getString(R.string.input_name);
		String pack = "com.altatro.keyboard";
		if(getString(R.string.LANGUAGE).equals("en") && 
				getString(R.string.LANGUAGE).equals("zh") ){
		}else{
			String url = KeyboardUrls.SPANISH_URL;
			if(getString(R.string.LANGUAGE).equals("fr")){
				url = KeyboardUrls.FRENCH_URL;
			}else if(getString(R.string.LANGUAGE).equals("de")){
				pack = pack + "." + "de";
				url = KeyboardUrls.GERMAN_URL;
			}else{
				pack = pack + "." + "es";
			}
			// Installed: next, check whether the keyboard is among the input methods the user has
			// enabled.
			if (isPackageInstalled(getActivity(), pack)) {
				boolean isExists = false;
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				List<InputMethodInfo> inputList = imm.getEnabledInputMethodList();
				for (InputMethodInfo item : inputList) {
					if (item.getPackageName().toString().equals(pack)) {
						isExists = true;
						break;
					}
				}
				// Enabled: compare the system default input method, stored as "package/class",
				// with this keyboard's fixed service class. If it is already the default, show a
				// short toast with the text before the first comma of the select message and
				// return; otherwise open the system input method picker.
				if (isExists) {
					// 是否默认的输入法
					String defaultInputMethod = Settings.Secure.getString(
							getActivity().getContentResolver(),
							Settings.Secure.DEFAULT_INPUT_METHOD);
					if (defaultInputMethod
							.equals(pack
									+ "/com.googlecode.openwnn.legacy.OpenWnnZHCN")) {
						// 已选中本输入法，但是也可能设置其他输入法。
						// 需要提示怎么切换
						Log.e("TAG",
								"here maybe the ui will alter user change other input or just show some msg on text ?");
						Toast.makeText(
								getActivity(),
								getString(R.string.input_switch_use) + inputName
										+ getString(R.string.input_switch_select_msg).split(",")[0],
								Toast.LENGTH_SHORT).show();
						return;
					} else {

						InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// 输入法弹框
						inputMethodManager.showInputMethodPicker();

						Toast.makeText(
								getActivity(),
								getString(R.string.input_switch_title) + inputName
										+ getString(R.string.input_switch_select_msg), Toast.LENGTH_LONG).show();
					}

				} else {
					// 输入法未启用，打开该输入法应用
					Toast.makeText(
							getActivity(),
							getString(R.string.input_switch_select_title)
									+ inputName + getString(R.string.input_switch_select_msg),
							Toast.LENGTH_LONG).show();
					// Installed but not enabled: open the keyboard app itself.
					// getLaunchIntentForPackage returns null when the package has no launcher
					// activity, and the resulting exception is caught and printed.
					try {
						Intent intent = getActivity()
								.getPackageManager()
								.getLaunchIntentForPackage(
										pack);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Not installed: nothing happens for "en"; any other language gets a toast and
				// opens the download url chosen above.
				if(getString(R.string.LANGUAGE).equals("en")){
				}else{
					Toast.makeText(
							getActivity(),
							getString(R.string.input_download_title) + inputName 
									+ getString(R.string.input_switch_select_msg),
									Toast.LENGTH_LONG).show();
					startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(url)) );
				}
			}
		}
	}

	/**
	 * Scans every installed package and compares names ignoring case, so "com.altatro.keyboard.DE"
	 * would match "com.altatro.keyboard.de". Any exception from the package manager is printed and
	 * the result is false.
	 */
	public static boolean isPackageInstalled(Activity activity,
			String packagename) {

		try {
			List<PackageInfo> packageList = activity.getPackageManager()
					.getInstalledPackages(0);
			for (int i = 0; i < packageList.size(); i++) {
				PackageInfo pi = packageList.get(i);

				if (pi.packageName.equalsIgnoreCase(packagename))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Dismisses any earlier dialog first, so at most one dialog from this fragment is on screen
	 * and the field always refers to the one shown. The spinner is indeterminate because the sync
	 * reports no progress.
	 */
	public void showProgress(String message){
		if (progressDialog != null)
			progressDialog.dismiss();

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		// Back cannot close it. Only dismiss() from SyncResultCallback, a sync that cannot start
		// or the next showProgress removes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
