package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;

class ChanPingActivity$11 implements android.view.View.OnClickListener {
	final ChanPingActivity activity;

	ChanPingActivity$11(ChanPingActivity chanpingactivity) {
		activity = chanpingactivity;
	}

	@Override
	public void onClick(View v) {
		Intent setavatar = new Intent(activity, PLMeEditActivity.class);
		setavatar.putExtra("user_id", Config.getUserId());//获取自己的id
		setavatar.putExtra("album_from", "me");
		setavatar.putExtra("url", WebConfig.getPrivilegeUrl(2));
		activity.startActivity(setavatar);
	}
}
