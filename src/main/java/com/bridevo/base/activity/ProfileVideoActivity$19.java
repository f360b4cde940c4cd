package com.bridevo.base.activity;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.bridevo.base.webservices.json.StringJson;

class ProfileVideoActivity$19
        implements c_2<StringJson> {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$19(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public void onRequestFailure(e spiceexception) {
        spiceexception.printStackTrace();
    }

    /**
     * Callback for favorite(String, boolean). Neither success nor failure changes what is on
     * screen.
     */
    public void onRequestSuccess(StringJson stringjson) {
        stringjson.getCode();
    }
}
