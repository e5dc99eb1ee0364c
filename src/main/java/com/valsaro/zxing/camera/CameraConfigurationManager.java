package com.valsaro.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;

/**
 * Picks the camera's preview size: the largest the camera offers, kept in cameraResolution.
 */
public final class CameraConfigurationManager {

    Point cameraResolution;

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
    }
}
