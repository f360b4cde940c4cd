// Stand-in for lesscode ViewLess (obfuscated as core.ac): typed findViewById.
package com.jayfeng.lesscode.core;

import android.app.Activity;
import android.view.View;

public final class ac {

    private ac() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T a(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T a(View view, int id) {
        return (T) view.findViewById(id);
    }
}
