/*
 * Holds at most one open Camera and whether its preview is running. The expected order is
 * openCamera, then startPreview with a ready SurfaceHolder, and finally releaseCamera, which stops
 * the preview first; after release, openCamera can open a camera again.
 */
package com.bridevo.base.video.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.bridevo.base.video.CLog;

import java.io.IOException;

/**
 * Opens one camera by facing and shows its preview. Every step reports failure by its result
 * instead of throwing, so a device without that camera just gets no preview.
 */
public class CameraWrapper {

    private static final String TAG = "CameraWrapper";

    private Camera camera;
    private boolean previewing;

    /** True when a camera with this facing was found and opened. */
    public boolean openCamera(int facing) {
        // An already open camera counts as success whatever facing is asked for, so switching
        // facing needs releaseCamera first.
        if (camera != null) {
            return true;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                // The first matching camera is opened; with no match, camera stays null and the
                // method returns false.
                if (info.facing == facing) {
                    camera = Camera.open(i);
                    break;
                }
            }
        } catch (RuntimeException e) {
            CLog.e(TAG, "Cannot open camera: " + e.getMessage());
            camera = null;
        }
        return camera != null;
    }

    public boolean isOpen() {
        return camera != null;
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean startPreview(SurfaceHolder holder) {
        if (camera == null || holder == null) {
            return false;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            CLog.e(TAG, "Cannot start preview: " + e.getMessage());
            previewing = false;
        }
        // Also false when there is no camera or no holder, so callers cannot tell those cases
        // apart from a failed start.
        return previewing;
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                CLog.e(TAG, "Cannot stop preview: " + e.getMessage());
            }
        }
        previewing = false;
    }

    public void releaseCamera() {
        stopPreview();
        if (camera != null) {
            try {
                camera.release();
            } catch (RuntimeException e) {
                CLog.e(TAG, "Cannot release camera: " + e.getMessage());
            }
            // Cleared even when release threw, so isOpen reports false and a later openCamera
            // opens a new camera.
            camera = null;
        }
    }
}
