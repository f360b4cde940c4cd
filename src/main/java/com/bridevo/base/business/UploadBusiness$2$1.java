package com.bridevo.base.business;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.bridevo.base.presenter.TaskPresenter;
import com.bridevo.base.webservices.json.StringJson;

/**
 * Result of registering one batch image. It reports index and token so the caller can tell which
 * entry finished.
 */
class UploadBusiness$2$1 implements c_2<StringJson> {
	final UploadBusiness$2 uploadListener;

	UploadBusiness$2$1(final UploadBusiness$2 uploadListener) {
		this.uploadListener = uploadListener;
	}

	@Override
	public void onRequestFailure(e exception) {
		exception
				.printStackTrace();
		if (uploadListener.uploadBatchCallBack != null) {
			uploadListener.uploadBatchCallBack
					.onImageUpdateFaulure(uploadListener.index, uploadListener.token);
		}
	}

	@Override
	public void onRequestSuccess(
			StringJson json) {
		if (json.getCode() == 200) {
			if (uploadListener.uploadBatchCallBack != null) {
				uploadListener.uploadBatchCallBack
						.onImageUpdateSuccess(uploadListener.index, uploadListener.token);
				// finishTask with "3" runs only after a 200 code and only when a batch callback is
				// set.
				TaskPresenter.getInstance().finishTask(uploadListener.spiceManager, "3");
			}
		} else if (uploadListener.uploadBatchCallBack != null) {
			uploadListener.uploadBatchCallBack
					.onImageUpdateFaulure(uploadListener.index, uploadListener.token);
		}
	}
}
