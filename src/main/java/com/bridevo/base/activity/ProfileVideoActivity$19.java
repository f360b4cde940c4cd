/*
 * Listener for the request from favorite(String, boolean); it keeps the state that was requested.
 * A transport failure prints the stack trace and then undoes the change, while a 200 answer leaves
 * it in place.
 */
package com.bridevo.base.activity;

import android.graphics.drawable.Drawable;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.bridevo.base.R;
import com.bridevo.base.webservices.json.StringJson;

class ProfileVideoActivity$19
        implements c_2<StringJson> {
    final ProfileVideoActivity activity;
    final boolean favorite;

    ProfileVideoActivity$19(ProfileVideoActivity profilevideoactivity, boolean favorite) {
        activity = profilevideoactivity;
        this.favorite = favorite;
    }

    public void onRequestFailure(e spiceexception) {
        spiceexception.printStackTrace();
        undo();
    }

    /**
     * Callback for favorite(String, boolean). The icon and isShoucang were flipped on the tap;
     * any code but 200 puts them back.
     */
    public void onRequestSuccess(StringJson stringjson) {
        if (stringjson.getCode() != 200) {
            undo();
        }
    }

    /**
     * undo restores the opposite of the requested state: a requested true gives isShoucang false
     * and the shoucang_off icon, and a requested false gives the reverse. setBounds uses the
     * drawable's minimum size because setCompoundDrawables draws nothing without bounds.
     */
    private void undo() {
        activity.isShoucang = !favorite;
        Drawable drawable = activity.getResources().getDrawable(favorite ? R.mipmap.shoucang_off : R.mipmap.shoucang_on);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        activity.tv_xinhao.setCompoundDrawables(drawable, null, null, null);
    }
}
