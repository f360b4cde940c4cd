package com.bridevo.base.business;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.bridevo.base.webservices.json.StringJson;

/**
 * Last stage of the single image flow: the result of registering the uploaded key.
 */
class UploadBusiness$1$1$1 implements c_2<StringJson> {
	final UploadBusiness$1$1 uploadListener;

	UploadBusiness$1$1$1(final UploadBusiness$1$1 uploadListener) {
		this.uploadListener = uploadListener;
	}

	@Override
	public void onRequestFailure(e exception) {
		exception.printStackTrace();
		if (uploadListener.tokenListener.uploadCallBack != null) {
			uploadListener.tokenListener.uploadCallBack.onImageUpdateFaulure(exception.getMessage());
		}
	}

	@Override
	public void onRequestSuccess(StringJson json) {
		// Only code 200 counts as success. Any other code passes the server's message to
		// onImageUpdateFaulure.
		if (json.getCode() == 200) {
			if (uploadListener.tokenListener.uploadCallBack != null) {
				uploadListener.tokenListener.uploadCallBack.onImageUpdateSuccess();
			}
		} else {
			// post
			// failed
			if (uploadListener.tokenListener.uploadCallBack != null) {
				uploadListener.tokenListener.uploadCallBack.onImageUpdateFaulure(json.getMessage());
			}
		}
	}
}
