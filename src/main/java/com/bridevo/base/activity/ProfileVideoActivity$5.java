/*
 * Click listener on favoriteView. It asks for the opposite of isFavorite, passes a matching event
 * name to activity.event, and calls favorite(boolean); isFavorite flips only after $18 gets a
 * success.
 */
package com.bridevo.base.activity;

import android.view.View;

class ProfileVideoActivity$5 implements View.OnClickListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$5(ProfileVideoActivity activity1) {
        activity = activity1;
    }

    public void onClick(View v) {
        boolean favorite;
        if (activity.isFavorite) {
            activity.event("profile_tab_unfavorite");
            favorite = false;
        } else {
            activity.event("profile_tab_favorite");
            favorite = true;
        }
        activity.favorite(favorite);
    }
}
