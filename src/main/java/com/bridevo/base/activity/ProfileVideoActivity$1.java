/*
 * Click listener set on action_chat in initView; it starts ChatActivity for profileUser and passes
 * the user's id, name and image as extras.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

class ProfileVideoActivity$1 implements View.OnClickListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$1(ProfileVideoActivity activity1) {
        activity = activity1;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user_id", activity.profileUser.getId());
        intent.putExtra("user_name", activity.profileUser.getUser_name());
        intent.putExtra("user_img", activity.profileUser.getImg());
        // user_hot is true only when getHot() returns exactly "1"; any other value, null included,
        // gives false.
        intent.putExtra("user_hot", "1".equals(activity.profileUser.getHot()));
        activity.startActivity(intent);
    }
}
