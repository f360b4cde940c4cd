package com.bridevo.base.activity;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.webservices.json.StringJson;

class ChanPingActivity$24 implements c_2<StringJson> {
	final ChanPingActivity activity;

	ChanPingActivity$24(ChanPingActivity chanpingactivity) {
		activity = chanpingactivity;
	}

	@Override
	public void onRequestFailure(e spiceException) {
		spiceException.printStackTrace();
		x.a(activity, activity.getStringByIds(R.string.toast_upload_failure_try_later_text));
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}

	@Override
	public void onRequestSuccess(StringJson stringJson) {
		if (stringJson.getCode() == 200) {
			// Index 0 begins the chain; ChanPingActivity$26 then advances it one picture at a
			// time.
			activity.uploadBatchImageToAlbum(0, stringJson.getResult().getSuccess());
		} else {
			x.a(activity, activity.getStringByIds(R.string.toast_upload_failure_try_later_text));
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
		}
	}
}
