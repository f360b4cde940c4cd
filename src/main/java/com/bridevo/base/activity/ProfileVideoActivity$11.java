/*
 * Error listener for the older VideoView path, set in playVideoLessTarget14. It shows a fixed
 * toast, then brings back the play button and thumbnail and hides the spinner, so the user can tap
 * play again.
 */
package com.bridevo.base.activity;

import android.media.MediaPlayer;
import android.view.View;

class ProfileVideoActivity$11
        implements MediaPlayer.OnErrorListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$11(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        activity.toast("\u64AD\u653E\u9519\u8BEF\uFF0C\u8BF7\u7A0D\u5019\u518D\u8BD5");
        activity.videoPlayView.setVisibility(View.VISIBLE);
        activity.thumbnailView.setVisibility(View.VISIBLE);
        activity.videoProgressView.setVisibility(View.GONE);
        return false;
    }
}
