/*
 * Video view that takes exactly the size its parent's measure specs give, so the video is
 * stretched to that box instead of being letterboxed.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills the size its parent gives it instead of keeping the video's aspect.
 */
public class ScaleVideoView extends VideoView {

    public ScaleVideoView(Context context) {
        super(context);
    }

    public ScaleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec's size for EXACTLY and AT_MOST and 0 for UNSPECIFIED. A
        // view in a 1080x600 area measures 1080x600 whatever the video's aspect.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
