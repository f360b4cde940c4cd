/*
 * Completion listener that playVideoLessTarget14 sets. When playback ends it shows the play button
 * and thumbnail again and hides the spinner, the same idle state that onStop restores.
 */
package com.bridevo.base.activity;

import android.media.MediaPlayer;
import android.view.View;

class ProfileVideoActivity$12
        implements MediaPlayer.OnCompletionListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$12(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public void onCompletion(MediaPlayer mp) {
        activity.videoPlayView.setVisibility(View.VISIBLE);
        activity.thumbnailView.setVisibility(View.VISIBLE);
        activity.videoProgressView.setVisibility(View.GONE);
    }
}
