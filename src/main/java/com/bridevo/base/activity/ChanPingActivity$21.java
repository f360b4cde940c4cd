package com.bridevo.base.activity;

import android.view.View;

class ChanPingActivity$21 implements android.view.View.OnClickListener {
    final ChanPingActivity activity;

    ChanPingActivity$21(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onClick(View v) {
        activity.event("album_add_video");
        activity.bottomp.dismiss();
    }
}
