package com.altatro.ting.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

class LoginFragment$4 implements UMAuthListener {

	LoginFragment$4(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
	}

	@Override
	public void onError(com.umeng.socialize.exception.SocializeException error, SHARE_MEDIA platform) {
		try {
			// Duration 0 is Toast.LENGTH_SHORT. Failures from a detached fragment are ignored.
			Toast.makeText(fragment.getActivity(), "\u6388\u6743\u9519\u8BEF", 0).show();
		} catch (Exception exception) {
		}
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA provider) {
		String uid = "";
		String platform = "";
		String token = "";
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
			// Duration 0 is Toast.LENGTH_SHORT. Failures after the fragment detaches are ignored.
			Toast.makeText(fragment.getActivity(), "\u6388\u6743\u53D6\u6D88", 0).show();
		} catch (Exception exception) {
		}
	}

	final LoginFragment fragment;
}
