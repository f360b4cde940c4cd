/*
 * Click listener on the chat view, set in initListener. It starts ChatActivity with the same
 * extras as $1, taken from profileUser and not from the activity's userId, userName and userImg
 * fields.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

class ProfileVideoActivity$2 implements View.OnClickListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$2(ProfileVideoActivity activity1) {
        activity = activity1;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user_id", activity.profileUser.getId());
        intent.putExtra("user_name", activity.profileUser.getUser_name());
        intent.putExtra("user_img", activity.profileUser.getImg());
        intent.putExtra("user_hot", "1".equals(activity.profileUser.getHot()));
        activity.startActivity(intent);
    }
}
