/*
 * Prepared listener that playVideoLessTarget14 sets for the older VideoView path; once the media
 * is ready it shows videoView and hides the thumbnail and progress spinner.
 */
package com.bridevo.base.activity;

import android.media.MediaPlayer;
import android.view.View;

class ProfileVideoActivity$10
        implements MediaPlayer.OnPreparedListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$10(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public void onPrepared(MediaPlayer mp) {
        activity.videoView.setVisibility(View.VISIBLE);
        activity.thumbnailView.setVisibility(View.GONE);
        activity.videoProgressView.setVisibility(View.GONE);
    }
}
