// Stand-in for LeakCanary's RefWatcher (com.squareup.leakcanary.RefWatcher): a(Object) = watch().
// There is no heap analysis here: it keeps a weak reference to each watched object so a test can
// see what was watched and whether it has been collected.
package com.squareup.leakcanary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RefWatcher {

    private final List<WeakReference<Object>> watched = new ArrayList<WeakReference<Object>>();
    private int count;

    RefWatcher() {
    }

    /** watch(): called when the object should soon become unreachable (e.g. a destroyed fragment). */
    public synchronized void a(Object watchedReference) {
        if (watchedReference == null) {
            return;
        }
        watched.add(new WeakReference<Object>(watchedReference));
        count++;
    }

    /** How many objects were watched. */
    public synchronized int watchedCount() {
        return count;
    }

    /** The watched objects that are still reachable. */
    public synchronized List<Object> retained() {
        List<Object> alive = new ArrayList<Object>();
        for (WeakReference<Object> ref : watched) {
            Object o = ref.get();
            if (o != null) {
                alive.add(o);
            }
        }
        return alive;
    }
}
