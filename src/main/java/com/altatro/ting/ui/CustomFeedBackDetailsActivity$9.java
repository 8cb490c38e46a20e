package com.altatro.ting.ui;

import android.os.Environment;

import com.cyvelix.config.api.ChoiceAttachmentItemClickCallBack;
import com.cyvelix.utils.Utils;

import java.io.File;
import java.util.UUID;

class CustomFeedBackDetailsActivity$9 implements ChoiceAttachmentItemClickCallBack {
	final CustomFeedBackDetailsActivity	activity;

	CustomFeedBackDetailsActivity$9 (final CustomFeedBackDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void choicePicturFromFile () {
		// at most 6 attachments in total
		Utils.choiceImage(this.activity.context, 6 - this.activity.attachmentFiles.size());
	}

	@Override
	public void capturePictureFromCamera () {
		// A random name under the external storage root. The file is kept on the activity after
		// this call.
		this.activity.cameraFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
		Utils.capturePicture(this.activity.context, this.activity.cameraFile);
	}
}
