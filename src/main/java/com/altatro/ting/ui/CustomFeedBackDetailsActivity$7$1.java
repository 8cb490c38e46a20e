package com.altatro.ting.ui;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import android.support.v4.util.ArrayMap;

class CustomFeedBackDetailsActivity$7$1 implements RetryDialogCallback {
	final CustomFeedBackDetailsActivity$7	owner;
	final Comment							comment;

	CustomFeedBackDetailsActivity$7$1 (final CustomFeedBackDetailsActivity$7 owner, final Comment comment) {
		this.owner = owner;
		this.comment = comment;
	}

	/**
	 * Rebuilds the reply from the failed comment. It sends the content and the ticket id from the
	 * launching intent. The attachment tokens go in as a JSON array string under "uploads", which
	 * is left out when there are none.
	 */
	@Override
	public void sendMessage () {
		final Map<String, String> map = new ArrayMap<String, String>();
		map.put("content", this.comment.getContent());
		final List<Attachment> list = this.comment.getList();
		if (list.size() > 0) {
			final JSONArray array = new JSONArray();
			final int size = list.size();
			for (int k = 0; k < size; k++) {
				try {
					array.put(k, list.get(k).getToken());
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
			map.put("uploads", array.toString());
		}
		map.put("ticket_id", this.owner.activity.getIntent().getStringExtra("id"));
		HttpRequestManager.getInstance(this.owner.activity.context).sendReplyTicketRequest(this.owner.activity.context, map, new CustomFeedBackDetailsActivity$7$1$1(this));
		// The comment shows as sending once the request has been issued.
		this.comment.setMessageStatu(MessageStatu.SENDING);
		this.owner.activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onCancel () {
	}
}
