package com.bridevo.base.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur of a bitmap (stack-blur style: a box blur run twice over rows and columns).
 */
public final class BurImage {

    private BurImage() {
    }

    /**
     * Returns a blurred copy of src; src is left untouched. A radius below 1 returns a plain copy.
     */
    public static Bitmap fastblur(Context context, Bitmap src, int radius) {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blurLines(pix, w, h, radius, true);
            blurLines(pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each pixel with its neighbours within radius along rows (or columns). */
    private static void blurLines(int[] pix, int w, int h, int radius, boolean rows) {
        int lines = rows ? h : w;
        int length = rows ? w : h;
        int[] a = new int[length];
        int[] r = new int[length];
        int[] g = new int[length];
        int[] b = new int[length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int p = pix[rows ? line * w + i : i * w + line];
                a[i] = (p >>> 24) & 0xff;
                r[i] = (p >> 16) & 0xff;
                g[i] = (p >> 8) & 0xff;
                b[i] = p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                int sa = 0, sr = 0, sg = 0, sb = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    sa += a[k];
                    sr += r[k];
                    sg += g[k];
                    sb += b[k];
                    n++;
                }
                pix[rows ? line * w + i : i * w + line] = ((sa / n) << 24) | ((sr / n) << 16) | ((sg / n) << 8) | (sb / n);
            }
        }
    }
}
