package com.bridevo.base.activity;

import android.text.TextUtils;
import android.view.View;

import com.bridevo.base.audio.AudioDownload;

class ChanPingActivity$13 implements android.view.View.OnClickListener {
    final ChanPingActivity activity;

    ChanPingActivity$13(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(activity.audioUrl)) {
            activity.event("album_play_audio");
            java.io.File path = AudioDownload.local(activity.audioUrl);
            // A null path leads to downloadAudio, whose finish callback then starts playback.
            if (path != null) {
                activity.playAudio();
            } else {
                activity.downloadAudio();
            }
        }
    }
}
