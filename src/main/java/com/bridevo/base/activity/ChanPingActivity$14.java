package com.bridevo.base.activity;

import android.view.View;

class ChanPingActivity$14 implements android.view.View.OnClickListener {
    final ChanPingActivity activity;

    ChanPingActivity$14(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onClick(View v) {
        activity.event("album_pause_audio");
        activity.pauseAudio();
    }
}
