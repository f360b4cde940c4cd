// Stand-in for Universal Image Loader's ImageLoadingListener: callbacks of one load, on the main
// thread.
package com.f.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.f.a.b.a.b_2;

public interface a_2 {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, b_2 failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
