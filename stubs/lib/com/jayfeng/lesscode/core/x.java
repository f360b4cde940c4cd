// Stand-in for lesscode ToastLess (obfuscated as core.x): a short Toast, shown on the main thread.
package com.jayfeng.lesscode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class x {

    private x() {
    }

    /** $(ctx, msg) */
    public static void a(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
