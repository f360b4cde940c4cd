// Stand-in for Universal Image Loader's ImageLoadingListener under its readable name, whose
// failure callback takes the readable FailReason (used with com.f.a.b.ImageLoader).
package com.f.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.f.a.b.a.FailReason;

public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
