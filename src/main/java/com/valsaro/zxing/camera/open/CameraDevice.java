/*
 * Immutable value built by CameraManager.openCamera; the id is private and only appears in
 * toString.
 */
package com.valsaro.zxing.camera.open;

import android.hardware.Camera;

/**
 * An opened camera together with its id, facing and orientation.
 */
public final class CameraDevice {

    private final int cameraId;
    public final Camera camera;
    public final CameraFacing facing;
    /**
     * Copied from CameraInfo.orientation, the angle in degrees reported for the camera image.
     */
    public final int orientation;

    public CameraDevice(int cameraId, Camera camera,
                        CameraFacing facing, int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    @Override
    public final String toString() {
        return "Camera #" + cameraId + " : " +
                facing + "," + orientation;
    }

}
