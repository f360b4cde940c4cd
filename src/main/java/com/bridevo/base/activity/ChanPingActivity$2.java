package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;

class ChanPingActivity$2 implements android.view.View.OnClickListener {
    final ChanPingActivity activity;

    ChanPingActivity$2(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onClick(View view) {
        Intent setavatar = new Intent(activity, PLMeEditActivity.class);
        setavatar.putExtra("user_id", Config.getUserId());
        setavatar.putExtra("album_from", "me");
        setavatar.putExtra("url", WebConfig.getPrivilegeUrl(2));
        activity.startActivity(setavatar);
    }
}
