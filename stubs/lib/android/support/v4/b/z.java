// Stand-in for support-v4 FragmentManager (obfuscated as b.z): wraps a framework
// android.app.FragmentManager (the activity's, or a fragment's child manager).
package android.support.v4.b;

import android.app.FragmentManager;

public class z {

    final FragmentManager fm;

    public z(FragmentManager fm) {
        this.fm = fm;
    }

    /** beginTransaction() */
    public ak a() {
        return new ak(fm.beginTransaction());
    }
}
