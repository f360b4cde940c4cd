/*
 * Listener for the present-list request from requestPresent. On success the list from
 * WebConfig.getListJsonResult replaces profileUser's present list, and initPresent rebuilds the
 * grid or shows the empty text. A failure prints the trace and closes the loading dialog.
 */
package com.bridevo.base.activity;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.webservices.json.PresentListJson;

import java.util.List;

class ProfileVideoActivity$9
        implements c_2<PresentListJson> {
    final ProfileVideoActivity activity;

    ProfileVideoActivity$9(ProfileVideoActivity profilevideoactivity) {
        activity = profilevideoactivity;
    }

    public void onRequestFailure(e spiceexception) {
        spiceexception.printStackTrace();
        activity.cancelLoadingDialog();
    }

    public void onRequestSuccess(PresentListJson presentlistjson) {
        List list = WebConfig.getListJsonResult(presentlistjson);
        activity.profileUser.setPresent_list(list);
        activity.initPresent();
    }
}
