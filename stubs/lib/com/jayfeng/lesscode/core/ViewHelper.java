// Stand-in for lesscode's readable view helper: findViewById on an activity (same as ac.a).
package com.jayfeng.lesscode.core;

import android.app.Activity;
import android.view.View;

public class ViewHelper {

    public static View findView(Activity activity, int id) {
        return ac.a(activity, id);
    }
}
