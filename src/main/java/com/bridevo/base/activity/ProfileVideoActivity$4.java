/*
 * Click listener on helloView, set in initListener, that greets the profile user over the
 * websocket. Nothing is saved locally here, unlike the action_hello branch of the activity's
 * onClick.
 */
package com.bridevo.base.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jayfeng.lesscode.core.k;
import com.bridevo.base.R;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.business.UserBusiness;
import com.bridevo.base.model.Message;
import com.bridevo.base.websocket.WebSocketManager;

class ProfileVideoActivity$4 implements View.OnClickListener {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$4(ProfileVideoActivity activity1) {
        activity = activity1;
    }

    public void onClick(View v) {
        // Element 0 becomes the content and element 1 the likey field, so the array must hold at
        // least two entries.
        String[] helloTip = UserBusiness.getHelloMessageByUser();
        Message msg = new Message();
        msg.setType("message");
        msg.setMedia("like");
        msg.setContent(helloTip[0]);
        msg.setTo_client_id(activity.profileUser.getId());
        msg.setImg(activity.profileUser.getImg());
        msg.setUser_name(activity.profileUser.getUser_name());
        msg.setLocal_show_time(1);
        msg.setLikey(helloTip[1]);

        WebSocketManager.sendMessage(msg);
        HelloBusiness.recordHello(activity.profileUser.getId());
        // The view is disabled right after sending, and HelloBusiness records the hello. initView
        // reads HelloBusiness.isHelloed when it sets the view's enabled state and colour.
        activity.helloView.setEnabled(false);

        Drawable helloDrawable = activity.getResources().getDrawable(R.mipmap.tab_btn_like_normal);
        int helloColor = activity.getResources().getColor(R.color.global_primary_drawable_color_normal);
        helloDrawable = k.a(helloDrawable, helloColor);
        activity.helloView.setImageDrawable(helloDrawable);
    }
}
