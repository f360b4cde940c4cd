// Stand-in for ultra-pull-to-refresh PtrDefaultHandler (obfuscated as ptr.b_2): the refresh
// handler; by default a refresh may start when the content cannot scroll up.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class b_2 {

    public b_2() {
    }

    /** The content is at its top, so pulling down should move the frame, not the content. */
    public static boolean checkContentCanBePulledDown(c_2 frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }

    public boolean checkCanDoRefresh(c_2 frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }

    public abstract void onRefreshBegin(c_2 frame);
}
