// Stand-in for ultra-pull-to-refresh PtrHandler (readable form, with onRefresh).
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefresh(PtrFrameLayout frame);
}
