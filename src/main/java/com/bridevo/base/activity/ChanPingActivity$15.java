package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridevo.base.config.WebConfig;

class ChanPingActivity$15 implements android.view.View.OnClickListener {
    final ChanPingActivity activity;

    ChanPingActivity$15(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onClick(View v) {
        activity.event("album_play_video");
        Intent intent = new Intent(activity, ProfileVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", activity.user);
        // Same prefix that initVideo uses, so this path matches the URL the thumbnail was
        // requested from.
        bundle.putString("path", (new StringBuilder()).append(WebConfig.sDomainMuaiSound).append(activity.user.getVideo_url()).toString());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
