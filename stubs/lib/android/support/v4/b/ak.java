// Stand-in for support-v4 FragmentTransaction (obfuscated as b.ak): wraps a framework
// android.app.FragmentTransaction; fragments go in through their framework host.
package android.support.v4.b;

import android.app.FragmentTransaction;

public class ak {

    final FragmentTransaction t;

    ak(FragmentTransaction t) {
        this.t = t;
    }

    /** hide(fragment) */
    public ak a(r fragment) {
        t.hide(fragment.host());
        return this;
    }

    /** add(containerViewId, fragment) */
    public ak a(int containerViewId, r fragment) {
        t.add(containerViewId, fragment.host());
        return this;
    }

    /** add(containerViewId, fragment, tag) */
    public ak a(int containerViewId, r fragment, String tag) {
        t.add(containerViewId, fragment.host(), tag);
        return this;
    }

    /** show(fragment) */
    public ak b(r fragment) {
        t.show(fragment.host());
        return this;
    }

    /** commit() */
    public int b() {
        return t.commit();
    }

    /** commitAllowingStateLoss() */
    public int c() {
        return t.commitAllowingStateLoss();
    }
}
