/*
 * Click listener on the present view, set in initListener. It builds an explicit Intent whose
 * class name comes from the class_present_mall_activity string resource, passes the profile user's
 * id, name and image, and sends no user_hot extra.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

import com.bridevo.base.R;

class ProfileVideoActivity$3 implements View.OnClickListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$3(ProfileVideoActivity activity1) {
        activity = activity1;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getString(R.string.class_present_mall_activity));
        intent.putExtra("user_id", activity.profileUser.getId());
        intent.putExtra("user_name", activity.profileUser.getUser_name());
        intent.putExtra("user_img", activity.profileUser.getImg());
        activity.startActivity(intent);
    }
}
