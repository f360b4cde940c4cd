// Stand-in for lesscode's readable drawable helper: tint (same as k.a).
package com.jayfeng.lesscode.core;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class DrawableHelper {

    public static Drawable tint(Drawable drawable, ColorStateList colors) {
        return k.a(drawable, colors);
    }
}
