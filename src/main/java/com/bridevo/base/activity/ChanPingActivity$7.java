package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

import com.bridevo.base.config.WebConfig;

class ChanPingActivity$7 implements android.view.View.OnClickListener {
    final ChanPingActivity activity;

    ChanPingActivity$7(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onClick(View v) {
        Intent setavatar = new Intent(activity, MeVideoCaptureActivity.class);
        setavatar.putExtra("url", WebConfig.getPrivilegeUrl(2));
        activity.startActivity(setavatar);
    }
}
