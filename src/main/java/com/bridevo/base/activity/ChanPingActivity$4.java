package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

class ChanPingActivity$4 implements android.view.View.OnClickListener {
	final ChanPingActivity activity;

	ChanPingActivity$4(ChanPingActivity chanpingactivity) {
		activity = chanpingactivity;
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent(activity, PresentMallActivity.class);
		mIntent.putExtra("user_id", activity.userId);
		mIntent.putExtra("user_img", activity.user.getImg());
		mIntent.putExtra("user_name", activity.user.getUser_name());
		activity.startActivity(mIntent);
	}
}
