package com.bridevo.base.business;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.bridevo.base.webservices.json.StringJson;

/**
 * Keeps the key because a successful registration hands it back through onMediaUpdateSuccess.
 */
class UploadBusiness$3$1$1 implements c_2<StringJson> {
	final UploadBusiness$3$1 uploadListener;
	final String key;

	UploadBusiness$3$1$1(final UploadBusiness$3$1 uploadListener, final String key) {
		this.uploadListener = uploadListener;
		this.key = key;
	}

	@Override
	public void onRequestFailure(e exception) {
		exception.printStackTrace();
		if (uploadListener.tokenListener.uploadCallBack != null) {
			uploadListener.tokenListener.uploadCallBack.onMediaUpdateFailure(exception.getMessage());
		}
	}

	@Override
	public void onRequestSuccess(StringJson json) {
		// Only code 200 counts as success. Any other code passes the server's message to
		// onMediaUpdateFailure.
		if (json.getCode() == 200) {
			if (uploadListener.tokenListener.uploadCallBack != null) {
				uploadListener.tokenListener.uploadCallBack.onMediaUpdateSuccess(key);
			}
		} else {
			// post
			// failed
			if (uploadListener.tokenListener.uploadCallBack != null) {
				uploadListener.tokenListener.uploadCallBack.onMediaUpdateFailure(json.getMessage());
			}
		}
	}
}
