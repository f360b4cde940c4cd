package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

import com.bridevo.base.config.WebConfig;

class ChanPingActivity$8 implements android.view.View.OnClickListener {
    final ChanPingActivity activity;

    ChanPingActivity$8(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onClick(View v) {
        Intent setavatar = new Intent(activity, MeAudioActivity.class);
        setavatar.putExtra("url", WebConfig.getPrivilegeUrl(2));
        activity.startActivity(setavatar);
    }
}
