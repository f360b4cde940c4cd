/*
 * Error listener registered through scalableVideoView.error in playVideo. Unlike $11 it shows no
 * toast; it only resets the play button, thumbnail and spinner so the video can be tried again.
 */
package com.bridevo.base.activity;

import android.media.MediaPlayer;
import android.view.View;

class ProfileVideoActivity$15
        implements MediaPlayer.OnErrorListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$15(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        activity.videoPlayView.setVisibility(View.VISIBLE);
        activity.thumbnailView.setVisibility(View.VISIBLE);
        activity.videoProgressView.setVisibility(View.GONE);
        return false;
    }
}
