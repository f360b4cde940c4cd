// Stand-in for lesscode KeyBoardLess (obfuscated as core.p): show and hide the soft keyboard.
package com.jayfeng.lesscode.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class p {

    private p() {
    }

    /** $show(ctx, view) */
    public static void a(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** $hide(ctx, view) */
    public static void b(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
