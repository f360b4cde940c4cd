package com.bridevo.base.activity;

import android.content.Intent;
import android.view.View;

import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

class ChanPingActivity$5 implements android.view.View.OnClickListener {
    final ChanPingActivity activity;

    ChanPingActivity$5(ChanPingActivity chanpingactivity) {
        activity = chanpingactivity;
    }

    @Override
    public void onClick(View v) {
        activity.event("me_avatar_upload");
        if (PublishConfig.AVATAR_CLIP) {
            Intent setavatar = new Intent(activity, MeImageActivity.class);
            // MeImageActivity is started without a request code, so no result returns here.
            activity.startActivity(setavatar);
        } else {
            Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", true);
            // 最大图片选择数量
            intent.putExtra("max_select_count", 9);
            // 设置模式 (0 单选 / 1 多选)
            // 用户默认是上传头像
            intent.putExtra("select_count_mode", 0);

            activity.startActivityForResult(intent, Config.INTENT_REQUEST_CODE_IMAGE);
        }
    }
}
