/*
 * Click listener that $7 attaches to each present cell on another user's profile. It fills a
 * BuyPresentDialog with the present's name, price text, image and id, sets the profile user as
 * recipient, and shares the activity's spiceManager.
 */
package com.bridevo.base.activity;

import android.view.View;

import com.bridevo.base.model.Present;
import com.bridevo.base.widget.BuyPresentDialog;

class ProfileVideoActivity$7$1 implements View.OnClickListener {
    final ProfileVideoActivity$7 itemCallback;
    final Present present;

    ProfileVideoActivity$7$1(ProfileVideoActivity$7 callback, Present present1) {
        itemCallback = callback;
        present = present1;
    }

    public void onClick(View v) {
        ProfileVideoActivity activity = itemCallback.activity;
        BuyPresentDialog buyPresentDialog = new BuyPresentDialog(activity);
        buyPresentDialog.setSpiceManager(activity.spiceManager);
        buyPresentDialog.setName(present.getPresent_name());
        buyPresentDialog.setPrice((new StringBuilder()).append(present.getGold()).append(" 豆币").toString());
        buyPresentDialog.setImage(present.getImg_url());
        buyPresentDialog.setPresentId(present.getPid());
        buyPresentDialog.setToUserId(activity.profileUser.getId());
        buyPresentDialog.setToUserImg(activity.profileUser.getImg());
        buyPresentDialog.setToUserName(activity.profileUser.getUser_name());
        // 234 equals the activity's PRESENT_REQUEST_CODE; onEvent calls sendPresent only for a
        // SendPresentEvent that carries this code, so both values must stay in step.
        buyPresentDialog.setRequestCode(234);
        buyPresentDialog.show();
    }
}
