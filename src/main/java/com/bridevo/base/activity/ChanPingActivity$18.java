package com.bridevo.base.activity;

import android.view.View;

import com.bridevo.base.audio.AudioDownload;

class ChanPingActivity$18 implements AudioDownload.DownloadCallBack {
    final ChanPingActivity activity;

    ChanPingActivity$18(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onStart() {
        activity.audioPlayView.setVisibility(View.GONE);
        activity.audioPauseView.setVisibility(View.GONE);
    }

    @Override
    public void onDownloading(int progress) {
    }

    @Override
    public void onFinished() {
        activity.playAudio();
    }

    @Override
    public void onError(String message) {
        activity.pauseAudio();
    }
}
