/*
 * Click listener on the play button; it picks the playback method by API level, to match the one
 * video view that initView looked up.
 */
package com.bridevo.base.activity;

import android.os.Build;
import android.view.View;

class ProfileVideoActivity$6 implements View.OnClickListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$6(ProfileVideoActivity activity1) {
        activity = activity1;
    }

    public void onClick(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            activity.playVideoLessTarget14();
        } else {
            activity.playVideo();
        }
    }
}
