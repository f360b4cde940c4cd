// Stand-in for lesscode DisplayLess (obfuscated as core.j): screen width and dp to px.
package com.jayfeng.lesscode.core;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class j {

    private j() {
    }

    /** $width(activity): screen width in px. */
    public static int a(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /** $dp2px(dp) */
    public static int a(float dp) {
        Resources res = a_2.sAppContext != null ? a_2.sAppContext.getResources() : Resources.getSystem();
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }
}
