// Stand-in for lesscode AppLess (obfuscated as core.h): the app's version name and label.
package com.jayfeng.lesscode.core;

import android.content.Context;
import android.content.pm.PackageManager;

public final class h {

    private h() {
    }

    /** $vername() */
    public static String b() {
        Context ctx = a_2.context();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** $appname() */
    public static String c() {
        Context ctx = a_2.context();
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }
}
