// Stand-in for lesscode DrawableLess (obfuscated as core.k): tinted copy of a drawable.
package com.jayfeng.lesscode.core;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class k {

    private k() {
    }

    /** $tint(drawable, colors) */
    public static Drawable a(Drawable drawable, ColorStateList colors) {
        Drawable d = drawable.mutate();
        d.setTintList(colors);
        return d;
    }

    /** $tint(drawable, color) */
    public static Drawable a(Drawable drawable, int color) {
        return a(drawable, ColorStateList.valueOf(color));
    }
}
