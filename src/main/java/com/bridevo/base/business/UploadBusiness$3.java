package com.bridevo.base.business;

import android.text.TextUtils;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.qiniu.android.c.n;
import com.bridevo.base.util.MediaUtil;
import com.bridevo.base.webservices.json.StringJson;

/**
 * Handles the token response of uploadMedia and sends the media file as it is, without
 * thumbnailing.
 */
final class UploadBusiness$3 implements c_2<StringJson> {

	final com.bridevo.base.business.UploadBusiness.UploadMediaCallBack uploadCallBack;

	final String path;

	final long duration;

	final int mediaType;

	final com.g.a.a.c_2 spiceManager;

	UploadBusiness$3(com.bridevo.base.business.UploadBusiness.UploadMediaCallBack uploadCallBack,
			final String path, final long duration, final int mediaType,
			final com.g.a.a.c_2 spiceManager) {
		this.uploadCallBack = uploadCallBack;
		this.path = path;
		this.duration = duration;
		this.mediaType = mediaType;
		this.spiceManager = spiceManager;
	}

	@Override
	public void onRequestFailure(e exception) {
		exception.printStackTrace();
		if (uploadCallBack != null) {
			uploadCallBack.onTokenFailure();
		}
	}

	@Override
	public void onRequestSuccess(StringJson json) {
		if (json.getCode() == 200) {
			final String token = json.getResult().getSuccess();
			if (uploadCallBack != null) {
				uploadCallBack.onTokenSuccess();
			}
			n uploadManager = new n();
			// An empty or null path is only checked here, after onTokenSuccess has fired, so that
			// call is followed by onMediaUploadFailure.
			if (TextUtils.isEmpty(path)) {
				if (uploadCallBack != null) {
					uploadCallBack.onMediaUploadFailure();
				}
				return;
			}
			// res starts with the audio name so an unknown mediaType still gets a file name. The
			// branches below only replace it for known types.
			String res = MediaUtil.generateMediaFile(UploadBusiness.MEDIA_TYPE_AUDIO,
					duration);
			if (mediaType == UploadBusiness.MEDIA_TYPE_AUDIO) {
				res = MediaUtil.generateMediaFile(UploadBusiness.MEDIA_TYPE_AUDIO, duration);
			} else if (mediaType == UploadBusiness.MEDIA_TYPE_VIDEO) {
				res = MediaUtil.generateMediaFile(UploadBusiness.MEDIA_TYPE_VIDEO, duration);
			}
			// The key is "new-" + the name from generateMediaFile.
			uploadManager
					.a(path, "new-" + res, token, new UploadBusiness$3$1(this), null);
		} else {
			if (uploadCallBack != null) {
				uploadCallBack.onTokenFailure();
			}
		}
	}
}
