package com.bridevo.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridevo.base.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Scaled-down copies of pictures for upload, kept as JPEG files in the cache dir.
 */
public final class ImageUtils {

    private static final int JPEG_QUALITY = 85;

    private ImageUtils() {
    }

    /**
     * Copies the picture at srcPath, scaled so that it is at most maxHeight pixels high, and
     * returns the copy's path; null when the picture can't be read.
     */
    public static String saveThumbnailImage(String srcPath, int maxHeight) {
        Bitmap bitmap = getThumbnailBitmap(srcPath, maxHeight);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getHeight() > maxHeight) {
            int width = Math.max(1, bitmap.getWidth() * maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, width, maxHeight, true);
        }
        return saveThumbnailBitmap(bitmap);
    }

    public static String saveThumbnailBitmap(Bitmap bitmap) {
        File dir = new File(Config.getContext().getCacheDir(), "thumbnail");
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Decodes the picture, sampled down while both sides stay above size.
     */
    public static Bitmap getThumbnailBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
