// Stand-in for ultra-pull-to-refresh PtrDefaultHandler under its readable name (same as b_2).
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler extends b_2 {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return b_2.checkContentCanBePulledDown((c_2) frame, content, header);
    }
}
