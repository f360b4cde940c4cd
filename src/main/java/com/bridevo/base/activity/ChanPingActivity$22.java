package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

import com.bridevo.base.R;

class ChanPingActivity$22 implements android.view.View.OnClickListener {
    final ChanPingActivity activity;

    ChanPingActivity$22(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onClick(View v) {
        activity.event("album_add_audio");
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), activity.getString(R.string.class_me_audio_activity));
        activity.startActivity(intent);
        activity.bottomp.dismiss();
    }
}
