package com.bridevo.base.activity;

import android.media.MediaPlayer;

class ChanPingActivity$19$1$1 implements android.media.MediaPlayer.OnCompletionListener {
    final ChanPingActivity$19$1 parent;

    ChanPingActivity$19$1$1(ChanPingActivity$19$1 chanpingactivity$191) {
        parent = chanpingactivity$191;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        parent.parent.activity.runOnUiThread(new ChanPingActivity$19$1$1$1(this));
    }
}
