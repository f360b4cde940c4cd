/*
 * Prepared listener that playVideo passes to scalableVideoView.prepareAsync on API 14 and later.
 * It shows and starts the scalable view and hides the spinner, but the thumbnail stays visible
 * until $13$1 runs.
 */
package com.bridevo.base.activity;

import android.media.MediaPlayer;
import android.view.View;

class ProfileVideoActivity$13
        implements MediaPlayer.OnPreparedListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$13(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public void onPrepared(MediaPlayer mp) {
        activity.scalableVideoView.setVisibility(View.VISIBLE);
        activity.scalableVideoView.start();
        activity.videoProgressView.setVisibility(View.GONE);
        //防止视频预览当前播放帧没有完全绘制
        activity.thumbnailView.postDelayed(new ProfileVideoActivity$13$1(this), 100L);
    }
}
