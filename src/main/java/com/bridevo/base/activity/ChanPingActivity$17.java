package com.bridevo.base.activity;

import android.view.View;

class ChanPingActivity$17 implements android.view.View.OnClickListener {
    final ChanPingActivity activity;

    ChanPingActivity$17(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onClick(View v) {
        activity.event("album_add_av");
        activity.initMedioList();
    }
}
