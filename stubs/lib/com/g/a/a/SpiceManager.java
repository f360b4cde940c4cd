// Stand-in for RoboSpice's SpiceManager under its readable name: the same manager as
// com.g.a.a.c_2, with the readable start/isStarted/stop.
package com.g.a.a;

import android.content.Context;

public class SpiceManager extends c_2 {

    public SpiceManager(Class<?> serviceClass) {
        super(serviceClass);
    }

    public void start(Context context) {
        a(context);
    }

    public boolean isStarted() {
        return b();
    }

    public void stop() {
        c();
    }
}
