// Stand-in for lesscode ActivityLess (obfuscated as core.b_2): full-screen window.
package com.jayfeng.lesscode.core;

import android.app.Activity;
import android.view.WindowManager;

public final class b_2 {

    private b_2() {
    }

    /** $fullScreen(activity) */
    public static void a(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
