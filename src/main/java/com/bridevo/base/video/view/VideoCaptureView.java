package com.bridevo.base.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

/**
 * The capture screen's body: the camera preview surface with the thumbnail over it, the
 * progress line, and the record / again / preview / submit controls. The screen looks the
 * controls up inside this view by id.
 */
public class VideoCaptureView extends FrameLayout {

    private SurfaceView previewSurfaceView;

    public VideoCaptureView(Context context) {
        super(context);
        initialize(context);
    }

    public VideoCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoCaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_capture, this, true);
        previewSurfaceView = ac.a(this, R.id.video_preview_surface);
    }

    public SurfaceHolder getPreviewSurfaceHolder() {
        return previewSurfaceView.getHolder();
    }
}
