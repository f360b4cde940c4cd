// Stand-in for support-v4 FragmentActivity: a framework Activity whose support fragment manager
// wraps the framework fragment manager.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.b.z;

public class FragmentActivity extends Activity {

    private z supportManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The fragments are rebuilt by the activity itself; saved framework hosts cannot
            // find their support fragment again, so they are not restored.
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
    }

    public z getSupportFragmentManager() {
        if (supportManager == null) {
            supportManager = new z(getFragmentManager());
        }
        return supportManager;
    }
}
