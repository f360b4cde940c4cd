package com.bridevo.base.activity;

class ChanPingActivity$19$1$1$1 implements Runnable {
    final ChanPingActivity$19$1$1 parent;

    ChanPingActivity$19$1$1$1(ChanPingActivity$19$1$1 chanpingactivity$191$1) {
        parent = chanpingactivity$191$1;
    }

    @Override
    public void run() {
        parent.parent.parent.activity.audioPlayView.setVisibility(0);
        parent.parent.parent.activity.audioPauseView.setVisibility(8);
    }
}
