package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altatro.ting.R;
import com.altatro.ting.ui.PurchaseActivity;
import com.altatro.ting.ui.ReaderHistoryActivity;
import com.altatro.ting.ui.view.ExProgressWebView;
import com.altatro.ting.ui.view.WebViewDelegate;

import java.net.URLDecoder;

public class UserProfileFragment extends UserInfoBaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * webView is null until onViewCreated assigns it, so a call made before the view exists is
	 * silently dropped.
	 */
	public void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	void initLayout() {
		// Unlike loadUrl this has no null check, so it relies on onViewCreated having already run.
		webView.getWebView().reload();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView = (ExProgressWebView) view.findViewById(R.id.web);
		webView.setWebViewDelegate(new WebViewDelegate() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished load, including reloads, so the page script is called
				// again each time.
				view.loadUrl("javascript:setVipRedirect(1)");
			}

			@Override
			public boolean shouldHandleUrl(WebView view, String url) {
				// null is the only case reported as not handled; every other URL returns true
				// below, even one that matches no prefix.
				if (null == url) {
					return false;
				}

				if (url.startsWith("cmd://user/logout")) {
					try {
						// Errors from the dialog are printed and swallowed, so the URL is still
						// reported as handled.
						showSignOutDialog();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				} else if (url.startsWith("cmd://user/vip_buy")) {
					startActivity(new Intent(getActivity(),
							PurchaseActivity.class));
				} else if (url.startsWith("cmd://user/vip_desc")) {
					// Opens the same purchase screen as vip_buy, with the extra "desc" set to "1".
					startActivity(new Intent(getActivity(),
							PurchaseActivity.class).putExtra("desc", "1"));
				} else if (url.startsWith("cmd://userinfo/changeHeadIcon")) {
					showChangeHeadIconDialog();
				} else if (url.startsWith("cmd://userinfo/editUserName")) {
					int index = url.indexOf("?username=");
					String suffix = url.substring(index
							+ "?username=".length());
					if(!TextUtils.isEmpty(suffix)){
						URLDecoder.decode(suffix);
					}
					showChangeNicknameDialog();
				} else if (url.startsWith("cmd://userinfo/getPlayHistoryInfo")) {
					startActivity(new Intent(getActivity(),
							ReaderHistoryActivity.class));
				} else if (url.startsWith("cmd://userinfo/signInAction")) {
					signIn();
				}
				return true;
			}

			@Override
			public void onScrollOffset(float x, float y) {
			}

		});
		webView.initWebView(getActivity(), true, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_userprofile, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
}
