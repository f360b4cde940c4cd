package com.bridevo.base.activity;

class ChanPingActivity$19 implements Runnable {
    final ChanPingActivity activity;

    ChanPingActivity$19(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void run() {
        activity.audioPlayView.setVisibility(8);
        activity.audioPauseView.setVisibility(0);
        (new ChanPingActivity$19$1(this)).start();
    }
}
