/*
 * Completion listener registered through scalableVideoView.complete in playVideo; when playback
 * ends it restores the play button and thumbnail and hides the spinner, as $12 does on the older
 * path.
 */
package com.bridevo.base.activity;

import android.media.MediaPlayer;
import android.view.View;

class ProfileVideoActivity$14
        implements MediaPlayer.OnCompletionListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$14(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public void onCompletion(MediaPlayer mp) {
        activity.videoPlayView.setVisibility(View.VISIBLE);
        activity.thumbnailView.setVisibility(View.VISIBLE);
        activity.videoProgressView.setVisibility(View.GONE);
    }
}
