/*
 * Shows one image full screen: the URL from the intent's "image" extra is passed through
 * WebConfig.getSuitableImageUrlByWidth with j.a(this), then handed to d_2.a().a(...) together with
 * the ImageView, Config's full-screen options and a listener. The listener's four callbacks drive
 * the progress bar. A d is built around the same ImageView only after that request is issued, and
 * its j() is called when loading completes.
 */
package com.bridevo.base.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import c.a.a.a.d;

import com.f.a.b.a.b_2;
import com.f.a.b.d_2;
import com.f.a.b.f.a_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;

public class FullScreenImageViewActivity extends ExtendBaseActivity {

    private ImageView imageView;
    private String imageUrl;
    d mAttacher;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image_view);
        imageUrl = getIntent().getStringExtra("image");
        imageView = (ImageView) ac.a(this, R.id.image);
        progressBar = (ProgressBar) ac.a(this, R.id.progress);

        String suitableImageUrl = WebConfig.getSuitableImageUrlByWidth(imageUrl, j.a(this));
        // The progress bar is shown when loading starts and hidden on failure, completion or
        // cancel. The failure toast is shown only when the bar exists.
        d_2.a().a(suitableImageUrl, imageView, Config.getFullScreenImageOptions(), new a_2() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, b_2 failReason) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    toast(getResources().getString(R.string.toast_imag_load_failure_text));
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressBar != null) {
                    // mAttacher is assigned only after this request is issued, so a completion
                    // delivered before that assignment finds it null and skips j().
                    if (mAttacher != null) {
                        mAttacher.j();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        mAttacher = new d(imageView);
    }
}
