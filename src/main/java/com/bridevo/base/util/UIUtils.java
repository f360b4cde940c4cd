/*
 * Static shortcuts for dp/px conversion, string arrays, layout inflation, drawables and strings.
 * All of them resolve resources through the context returned by getContext, so each helper depends
 * on MyApp.getInstance returning a usable context.
 */
package com.bridevo.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bridevo.base.MyApp;

public class UIUtils {

    //dip与px转化
    public static int dip2px(int px) {
        // px/dip=density;
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest; at density 1.5, 3
        // gives 5 because 4.5 + 0.5 = 5.0.
        return (int) (px * density + 0.5f);
    }

    public static int px2dip(int dip) {
        // px/dip=density;
        float density = getContext().getResources().getDisplayMetrics().density;
        // Divides by density instead; at density 2, 5 gives 3 because 2.5 + 0.5 = 3.0.
        return (int) (dip / density + 0.5f);
    }

    public static String[] getStringArray(int tabNames) {
        return getResources().getStringArray(tabNames);
    }

    // 空实现
    public static void startActivity(Intent intent) {
    }

    //获得上下文
    public static Context getContext() {
        return MyApp.getInstance();
    }

    public static View inflate(int layoutId) {
        // With no parent passed, the inflated root is not attached to any view group.
        return View.inflate(getContext(), layoutId, null);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static Resources getResources() {
        return getContext().getResources();
    }
}
