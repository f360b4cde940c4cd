// Stand-in for Universal Image Loader's DisplayImageOptions: how one image is loaded and shown.
// Built only through c_2.a_2 (the Builder).
package com.f.a.b;

import android.graphics.Bitmap;

import com.f.a.b.a.d;

public final class c_2 {

    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final boolean considerExifParams;
    final Bitmap.Config bitmapConfig;
    final d imageScaleType;
    final int imageResOnLoading;
    final int imageResForEmptyUri;
    final int imageResOnFail;

    private c_2(a_2 builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        considerExifParams = builder.considerExifParams;
        bitmapConfig = builder.bitmapConfig;
        imageScaleType = builder.imageScaleType;
        imageResOnLoading = builder.imageResOnLoading;
        imageResForEmptyUri = builder.imageResForEmptyUri;
        imageResOnFail = builder.imageResOnFail;
    }

    /** DisplayImageOptions.Builder. */
    public static class a_2 {
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean considerExifParams;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        /**
         * Images are left unscaled by default in this stub. The library's builder defaults to
         * ImageScaleType.IN_SAMPLE_POWER_OF_2.
         */
        private d imageScaleType = d.NONE;
        private int imageResOnLoading;
        private int imageResForEmptyUri;
        private int imageResOnFail;

        public a_2() {
        }

        /** considerExifParams: turn images as their EXIF orientation says. */
        public a_2 a(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }

        /** cacheInMemory. */
        public a_2 b(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        /** cacheOnDisk. */
        public a_2 c(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        /** bitmapConfig. */
        public a_2 a(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        /** imageScaleType. */
        public a_2 a(d imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        /** showImageOnLoading(resId). */
        public a_2 a(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        /** showImageForEmptyUri(resId). */
        public a_2 b(int imageRes) {
            imageResForEmptyUri = imageRes;
            return this;
        }

        /** showImageOnFail(resId). */
        public a_2 c(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        /** build(). */
        public c_2 a() {
            return new c_2(this);
        }
    }
}
