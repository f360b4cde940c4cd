package com.bridevo.base.business;

import android.text.TextUtils;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.qiniu.android.c.n;
import com.bridevo.base.config.Config;
import com.bridevo.base.util.ImageUtils;
import com.bridevo.base.webservices.json.StringJson;

import java.util.UUID;

/**
 * Handles the token response of uploadImageToAlbum and starts the transfer.
 */
final class UploadBusiness$1 implements c_2<StringJson> {

	final com.g.a.a.c_2 spiceManager;

	final boolean isAvatar;

	final String path;

	final com.bridevo.base.business.UploadBusiness.UploadCallBack uploadCallBack;

	UploadBusiness$1(com.bridevo.base.business.UploadBusiness.UploadCallBack uploadCallBack, final String path,
			final boolean isAvatar, final com.g.a.a.c_2 spiceManager) {
		this.uploadCallBack = uploadCallBack;
		this.path = path;
		this.isAvatar = isAvatar;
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
		// A non-200 code and a request failure both end in onTokenFailure, and nothing else runs.
		if (json.getCode() == 200) {
			String token = json.getResult().getSuccess();
			if (uploadCallBack != null) {
				// onTokenSuccess fires before the thumbnail is made, so onImageUploadFailure can
				// still follow it.
				uploadCallBack.onTokenSuccess();
			}
			System.out.println("********************token:"
					+ token);
			n uploadManager = new n();
			// 压缩大图，以免 OOM
			String savePath = ImageUtils.saveThumbnailImage(
					path, 600);
			// An empty thumbnail path reports an upload failure and sends nothing.
			if (TextUtils.isEmpty(savePath)) {
				if (uploadCallBack != null) {
					uploadCallBack.onImageUploadFailure();
				}
				return;
			}
			// The thumbnail at savePath is sent, not the original file. The key is built as in the
			// batch flow.
			uploadManager.a(savePath, "new-"
					+ Config.getUserId() + "-"
					+ UUID.randomUUID().toString(), token,
					new UploadBusiness$1$1(this), null);
		} else {
			// get token failed
			if (uploadCallBack != null) {
				uploadCallBack.onTokenFailure();
			}
		}
	}
}
