/*
 * Runnable that $13 posts on thumbnailView with a 100 ms delay; it reaches the activity through
 * the listener's field and hides the thumbnail.
 */
package com.bridevo.base.activity;

import android.view.View;

class ProfileVideoActivity$13$1
        implements Runnable {
    final ProfileVideoActivity$13 preparedListener;

    ProfileVideoActivity$13$1(ProfileVideoActivity$13 listener) {
        preparedListener = listener;
    }

    public void run() {
        preparedListener.activity.thumbnailView.setVisibility(View.GONE);
    }
}
