// Stand-in for ultra-pull-to-refresh PtrFrameLayout under its readable name: the c_2 frame, plus
// the readable PtrHandler and refreshComplete().
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PtrFrameLayout extends c_2 {

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPtrHandler(final PtrHandler handler) {
        setPtrHandler(new b_2() {
            @Override
            public boolean checkCanDoRefresh(c_2 frame, View content, View header) {
                return handler.checkCanDoRefresh(PtrFrameLayout.this, content, header);
            }

            @Override
            public void onRefreshBegin(c_2 frame) {
                handler.onRefresh(PtrFrameLayout.this);
            }
        });
    }

    public void refreshComplete() {
        d();
    }
}
