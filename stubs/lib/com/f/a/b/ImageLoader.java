// Stand-in for Universal Image Loader's ImageLoader under its readable name: hands every call on
// to the singleton com.f.a.b.d_2, so both names share one loader and its caches.
package com.f.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.f.a.b.a.FailReason;
import com.f.a.b.a.b_2;
import com.f.a.b.f.ImageLoadingListener;
import com.f.a.b.f.a_2;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView) {
        d_2.a().a(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, c_2 options) {
        d_2.a().a(uri, imageView, options);
    }

    public void loadImage(String uri, final ImageLoadingListener listener) {
        d_2.a().a(uri, new a_2() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, b_2 failReason) {
                // The reason built here holds only the cause. The library's FailReason also
                // reports a FailType through getType().
                listener.onLoadingFailed(imageUri, view, failReason instanceof FailReason
                        ? (FailReason) failReason : new FailReason(failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }
}
