// Stand-in for Universal Image Loader's PauseOnScrollListener: pauses the loader while a list
// scrolls (or flings) and resumes it when the list is idle; forwards to an optional listener.
package com.f.a.b.f;

import android.widget.AbsListView;

import com.f.a.b.d_2;

public class c_2 implements AbsListView.OnScrollListener {

    private final d_2 imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final AbsListView.OnScrollListener externalListener;

    public c_2(d_2 imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this(imageLoader, pauseOnScroll, pauseOnFling, null);
    }

    public c_2(d_2 imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
            AbsListView.OnScrollListener externalListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = externalListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            case SCROLL_STATE_FLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
            default:
                break;
        }
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalListener != null) {
            externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
