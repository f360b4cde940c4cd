package com.bridevo.base.activity;

import com.bridevo.base.audio.MediaManager;

class ChanPingActivity$20 implements Runnable {
    final ChanPingActivity activity;

    ChanPingActivity$20(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void run() {
        MediaManager.pause();
        activity.audioPlayView.setVisibility(0);
        activity.audioPauseView.setVisibility(8);
    }
}
