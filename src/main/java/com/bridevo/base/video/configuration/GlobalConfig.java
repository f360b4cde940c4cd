package com.bridevo.base.video.configuration;

import android.hardware.Camera;

/**
 * Capture settings that outlive one capture screen: the camera facing chosen last.
 */
public class GlobalConfig {

    public static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
}
