package com.zalrador.zxing.camera;

import android.hardware.Camera;

/**
 * This interface defines a open() method which returns a Camera.
 */
public interface OpenCameraInterface {
    /**
     * Callers get an opened Camera however the implementation obtains it.
     */
    Camera open();
}
