// Stand-in for lesscode ViewThrottleClickListener (obfuscated as core.a.a_2): a click listener
// that passes on at most one click per second to throttleClick.
package com.jayfeng.lesscode.core.a;

import android.os.SystemClock;
import android.view.View;

public abstract class a_2 implements View.OnClickListener {

    private static final long THROTTLE_MS = 1000;
    private long lastClick = -THROTTLE_MS;

    public a_2() {
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= THROTTLE_MS) {
            lastClick = now;
            throttleClick(v);
        }
    }

    public abstract void throttleClick(View view);
}
