/*
 * Entry activity that forwards at once to TabActivity and then finishes itself. A non-empty
 * shortcutArticle extra is passed on unchanged. A plain launch instead starts TabActivity with
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.altatro.ting.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.altatro.ting.ui.TabActivity;
import com.umeng.socialize.utils.f;

public class WelcomeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		f.c("addShortCut","onCreate");
		launchTargetActivity();
	}

	/**
	 * 启动TabActivity，若带有shortcutArticle参数则一并传递
	 */
	private void launchTargetActivity() {
		Intent nowIntent = getIntent();
		
		Intent startIntent = new Intent(this, TabActivity.class);
		
		if(null!= nowIntent){
			String articleID = nowIntent.getStringExtra("shortcutArticle");
			// The shortcut path returns before the flag is set, so it starts TabActivity without
			// NEW_TASK.
			if(!TextUtils.isEmpty(articleID)){
				startIntent.putExtra("shortcutArticle", articleID);
				startActivity(startIntent);
				finish();
				return;
			}
		}
		
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startIntent);
		finish();
	}
}
