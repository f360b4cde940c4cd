// Stand-in for ultra-pull-to-refresh PtrClassicFrameLayout: the frame that remembers when the
// content last finished refreshing, keyed by the object given to setLastUpdateTimeRelateObject.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object == null ? null : object.getClass().getName();
    }

    @Override
    public void d() {
        boolean wasRefreshing = c();
        super.d();
        if (wasRefreshing && lastUpdateKey != null) {
            getContext().getSharedPreferences("ptr_classic_last_update", Context.MODE_PRIVATE)
                    .edit().putLong(lastUpdateKey, System.currentTimeMillis()).apply();
        }
    }
}
