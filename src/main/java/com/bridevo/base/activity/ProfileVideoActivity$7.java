/*
 * Item binder for the adapter that initPresent builds from profileUser's present list with the
 * activity_present_mall_item layout. For each Present it loads the image from
 * WebConfig.sDomainMuaiManage plus img_url and fills in the name, count and price. It attaches a
 * buy listener only when the profile belongs to another user.
 */
package com.bridevo.base.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jayfeng.lesscode.core.c_2;
import com.jayfeng.lesscode.core.j;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Present;

class ProfileVideoActivity$7
        implements c_2.a_2<Present> {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$7(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    /**
     * 初始化礼物列表 UI
     */
    public View getView(int itemPosition, View converView, c_2.f holder, final Present present) {
        // init
        View view = holder.a(converView, R.id.present_item);
        ImageView imageView = (ImageView) holder.a(converView, R.id.image);
        TextView presentName = (TextView) holder.a(converView, R.id.name);
        TextView presentNum = (TextView) holder.a(converView, R.id.present_num);
        TextView presentPrice = (TextView) holder.a(converView, R.id.price);
        // init data
        String imgUrl = WebConfig.sDomainMuaiManage + present.getImg_url();
        WebConfig.showImageViewWithUrlByHeight(imgUrl, imageView, j.a(80.0F), Config.getPresentImageOptions());
        presentName.setText(present.getPresent_name());
        presentNum.setText(present.getNum());
        // The price text is the gold value followed by a fixed suffix; it is filled but then
        // hidden, and the count is shown in its place.
        presentPrice.setText((new StringBuilder()).append(present.getGold()).append(" 豆币").toString());
        // init same
        presentNum.setVisibility(View.VISIBLE);
        presentPrice.setVisibility(View.GONE);

        // On the user's own profile no listener is attached, so the cells there do nothing when
        // tapped.
        if (!activity.isMe()) {  //只有查看别人的资料时才能点击赠送
            view.setOnClickListener(new ProfileVideoActivity$7$1(this, present));
        }

        // The converView passed in is returned, and every lookup above goes through holder.a on
        // that same view.
        return converView;
    }
}
