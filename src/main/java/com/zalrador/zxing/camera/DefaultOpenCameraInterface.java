package com.zalrador.zxing.camera;

import android.hardware.Camera;

/**
 * Default Implement of OpenCameraInterface.
 * Uses Camera.open() to open the default back camera on the device.
 */
public final class DefaultOpenCameraInterface implements OpenCameraInterface {
    @Override
    public Camera open() {
        // Camera.open() returns the first back-facing camera, or null if there is none.
        return Camera.open();
    }
}
