package com.altatro.ting.ui;

import android.view.View;
import android.widget.AdapterView;

import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;

class CustomFeedBackDetailsActivity$7 implements AdapterView.OnItemLongClickListener {
	final CustomFeedBackDetailsActivity	activity;

	CustomFeedBackDetailsActivity$7 (final CustomFeedBackDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick (final AdapterView<?> parent, final View view, final int position, final long id) {
		// Long-pressing a failed comment offers a resend. Other comments get no dialog.
		final Comment comment = (Comment) this.activity.adapter.getItem(position);
		// a failed message can be sent again
		if (comment.getMessageStatu() == MessageStatu.FAILED) {
			this.activity.showConfirmDialog("温馨提示", "是否重新发送?", "取消", "重发", new CustomFeedBackDetailsActivity$7$1(this, comment));
		}
		// The long press is always consumed, so no click follows it.
		return true;
	}
}
