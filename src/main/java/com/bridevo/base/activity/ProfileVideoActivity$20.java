/*
 * Listener for the request that isFavorite(String, String) builds through WebConfig.getUfa. On
 * code 200 it shows shoucang_on on tv_xinhao and sets isShoucang to true. Any other code, or a
 * failure, leaves both as they were; a failure also prints the stack trace.
 */
package com.bridevo.base.activity;

import android.graphics.drawable.Drawable;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.bridevo.base.R;
import com.bridevo.base.webservices.json.StringJson;

class ProfileVideoActivity$20
        implements c_2<StringJson> {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$20(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public void onRequestFailure(e spiceexception) {
        spiceexception.printStackTrace();
    }

    public void onRequestSuccess(StringJson stringjson) {
        if (stringjson.getCode() == 200) {
            Drawable giftNoramlDrawable = activity.getResources().getDrawable(R.mipmap.shoucang_on);
            giftNoramlDrawable.setBounds(0, 0, giftNoramlDrawable.getMinimumWidth(), giftNoramlDrawable.getMinimumHeight());
            activity.tv_xinhao.setCompoundDrawables(giftNoramlDrawable, null, null, null);
            activity.isShoucang = true;
        }
    }
}
