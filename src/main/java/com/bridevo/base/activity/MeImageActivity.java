/*
 * Shows the signed-in user's avatar and lets them pick a new image, which is passed on to
 * AvatarClipActivity. initView wires the button and calls initImg, which either loads the stored
 * avatar into meImgView or, when there is no user or no image, opens MultiImageSelectorActivity
 * straight away. onActivityResult chains the picker result into the clip activity and decides
 * whether this screen closes. onStart and onStop bracket the spiceManager calls around the
 * activity's visible lifetime.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.f.a.b.d_2;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.q;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.service.HttpClientSpiceService;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class MeImageActivity extends ExtendBaseActivity {

    private c_2 spiceManager = new c_2(
            HttpClientSpiceService.class);

    private ImageView meImgView;
    private Button seleteimgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_image);

        initHeaderView(getString(R.string.title_activity_me_image), true);

        initView();
    }

    public void initImg() {
        // A missing user and an empty image value both go straight to the picker, so a user
        // without an avatar is sent to choose one instead of seeing the view.
        if (Config.getUser(true) == null || TextUtils.isEmpty(Config.getUser(true).getImg())) {
            Intent intent = new Intent(MeImageActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            intent.putExtra("max_select_count", 9);
            intent.putExtra("select_count_mode", 0);
            startActivityForResult(intent, Config.INTENT_REQUEST_CODE_IMAGE);
        } else {
            // The stored image value is appended to WebConfig.sDomainMuaiImage, and that URL is
            // passed to getSuitableImageUrlByWidth with j.a(200.0F) as the width argument.
            String imageUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + Config.getUser(true).getImg(), j.a(200.0F));
            q.a("imageUrl:" + imageUrl);
            d_2.a().a(imageUrl, meImgView, Config.getAvatarImageOptions(Config.getUser().getSex()));
        }
    }

    private void initView() {
        meImgView = ac.a(this, R.id.me_img);
        seleteimgView = ac.a(this, R.id.seleteimg);

        initImg();

        seleteimgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event("head_change");
                Intent intent = new Intent(MeImageActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 9);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, Config.INTENT_REQUEST_CODE_IMAGE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the clip step this screen closes when the result is RESULT_OK or the user still
        // has no image. For example, a user who has an image and cancels the clip meets neither
        // condition and stays here. There is no return, so the checks below still run.
        if (requestCode == Config.INTENT_REQUEST_CODE_AVATARCLIP && (!(Config.getUser(true) != null && !TextUtils.isEmpty(Config.getUser(true).getImg())) || resultCode == RESULT_OK)) {
            this.finish();
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == Config.INTENT_REQUEST_CODE_IMAGE) {
                ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                // Only the first entry of the selection is forwarded to AvatarClipActivity, with
                // FROM_MAIN as its origin.
                if (mSelectPath.size() > 0) {
                    Intent i = new Intent(MeImageActivity.this, AvatarClipActivity.class);
                    i.putExtra("path", mSelectPath.get(0));
                    i.putExtra("from", AvatarClipActivity.FROM_MAIN);
                    MeImageActivity.this.startActivityForResult(i, Config.INTENT_REQUEST_CODE_AVATARCLIP);
                }
            }
        } else {
            // Any non-OK result, from the picker or the clip step, keeps the screen open only if
            // the user already has an image, so backing out of the first pick closes the activity.
            if (Config.getUser(true) != null && !TextUtils.isEmpty(Config.getUser(true).getImg())) {
            } else {
                this.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // The call here runs before super.onStart; onStop makes its matching call only when
        // spiceManager.b() returns true.
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        if (spiceManager.b())
            spiceManager.c();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
