/*
 * Runnable that initPresent posts on gridView with a 400 ms delay; it attaches the adapter that
 * initPresent has just built.
 */
package com.bridevo.base.activity;

class ProfileVideoActivity$8
        implements Runnable {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$8(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public void run() {
        activity.gridView.setAdapter(activity.adapter);
    }
}
