package com.altatro.ting.ui;

import android.text.TextUtils;
import android.view.View;

import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CustomFeedBackDetailsActivity$8$1 implements Runnable {
	final CustomFeedBackDetailsActivity$8	owner;
	final String							json;

	CustomFeedBackDetailsActivity$8$1 (final CustomFeedBackDetailsActivity$8 owner, final String json) {
		this.owner = owner;
		this.json = json;
	}

	@Override
	public void run () {
		this.owner.activity.dismissDialog();
		try {
			final JSONObject object = new JSONObject(this.json);
			if (!object.has("error")) {
				final JSONArray jsonArray = object.getJSONArray("comments");
				if (jsonArray != null) {
					// New comments are appended, so earlier pages stay in the list.
					this.owner.activity.commentList.addAll(ModelManager.getInstance().getCommentList(jsonArray));
					// A request whose status matches this text hides the reply area and shows the
					// closed notice.
					if (TextUtils.equals(ModelManager.getInstance().buildRequester(KFSDKEntityBuilder.safeObject(object, "request").toString()).getStatus(), "已关闭")) {
						this.owner.activity.closedView.setVisibility(View.VISIBLE);
						this.owner.activity.replyLayout.setVisibility(View.GONE);
					}
					this.owner.activity.adapter.notifyDataSetChanged();
				}
				this.owner.activity.nextPage = KFSDKEntityBuilder.safeInt(object, "next_page");
				this.owner.activity.commentCount = KFSDKEntityBuilder.safeInt(object, "count");
				this.owner.activity.previousPage = KFSDKEntityBuilder.safeInt(object, "previous_page");
			} else {
				// On an error response the server's message is shown, and the paging values stay
				// unchanged.
				final String errorMessage = KFSDKEntityBuilder.safeGet(object, "message");
				this.owner.activity.showMessageDialog("温馨提示", errorMessage, "确定", null);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
}
