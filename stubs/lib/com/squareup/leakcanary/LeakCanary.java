// Stand-in for LeakCanary (com.squareup.leakcanary.LeakCanary): install(Application) returns the
// app's RefWatcher (the same one on every call).
package com.squareup.leakcanary;

import android.app.Application;

public final class LeakCanary {

    private static RefWatcher watcher;

    private LeakCanary() {
    }

    public static synchronized RefWatcher install(Application application) {
        if (watcher == null) {
            watcher = new RefWatcher();
        }
        return watcher;
    }
}
