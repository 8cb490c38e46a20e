package com.altatro.ting.ui;

import com.cyvelix.model.Message;
import com.cyvelix.model.MessageStatu;

import org.json.JSONObject;

class CustomFeedBackDetailsActivity$7$1$1$1 implements Runnable {
	final CustomFeedBackDetailsActivity$7$1$1	owner;
	final String								json;

	CustomFeedBackDetailsActivity$7$1$1$1 (final CustomFeedBackDetailsActivity$7$1$1 owner, final String json) {
		this.owner = owner;
		this.json = json;
	}

	@Override
	public void run () {
		// Pending attachments are cleared before the comment's new status is shown.
		this.owner.owner.owner.activity.attachmentFiles.clear();
		this.owner.owner.owner.activity.attachmentLayout.removeAllViews();
		// Any response text containing "error" anywhere marks the comment failed.
		if (!this.json.contains("error")) {
			this.owner.owner.comment.setMessageStatu(MessageStatu.SUCCESS);
		} else {
			this.owner.owner.comment.setMessageStatu(MessageStatu.FAILED);
		}
		this.owner.owner.owner.activity.adapter.notifyDataSetChanged();
		// Parse problems are only printed, and the status set above stays. The stored message gets
		// the request's id and update time and is marked unread.
		try {
			final JSONObject object = new JSONObject(this.json);
			if (object.has("request")) {
				final JSONObject jsonObject = object.getJSONObject("request");
				if ((jsonObject != null) && jsonObject.has("id") && jsonObject.has("updated_at")) {
					final int ID = jsonObject.getInt("id");
					final String updateTime = jsonObject.getString("updated_at");
					final Message message = new Message();
					message.setId(String.valueOf(ID));
					message.setUpdateTime(updateTime);
					message.setRead(false);
					this.owner.owner.owner.activity.messageDatabase.updateDataByID(message);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
