package com.bridevo.base.activity;

import com.bridevo.base.audio.MediaManager;

class ChanPingActivity$19$1 extends Thread {
    final ChanPingActivity$19 parent;

    ChanPingActivity$19$1(ChanPingActivity$19 chanpingactivity$19) {
        parent = chanpingactivity$19;
    }

    @Override
    public void run() {
        if (MediaManager.isPause()) {
            MediaManager.resume();
        } else {
            MediaManager.playSound(parent.activity.audioUrl, new ChanPingActivity$19$1$1(this));
        }
    }
}
