/*
 * Opens a camera and wraps it with its facing and orientation. A negative id searches for the
 * first back-facing camera and falls back to camera #0 when none exists. A non-negative id opens
 * that exact camera. Null comes back when no cameras exist or an explicit id is out of range.
 */
package com.valsaro.zxing.camera.open;

import android.hardware.Camera;
import android.util.Log;

public final class CameraManager {

    private static final String tag = "com.valsaro.zxing.a.a.c";

    private CameraManager() {
    }

    /**
     * @param cameraId 负数代表打开第一个后置摄像头，没有后置摄像头时打开 #0
     * @return CameraDevice，打开失败时返回 null
     */
    public static CameraDevice openCamera(int cameraId) {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            Log.w(tag, "No cameras!");
            return null;
        }
        boolean explicitRequest = cameraId >= 0;
        Camera.CameraInfo selectedCameraInfo = null;
        Camera camera = null;
        //是否指定摄像头id
        if (!explicitRequest) {
            int index = 0;
            while (index < numberOfCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                // CameraInfo.facing indexes CameraFacing.values(), which relies on BACK and FRONT
                // being declared in the order of the platform constants 0 and 1.
                if (CameraFacing.values()[cameraInfo.facing] == CameraFacing.BACK) {
                    selectedCameraInfo = cameraInfo;
                    break;
                }
                index++;
            }
            // With no back camera the loop ends at numberOfCameras, for example 2 for two front
            // cameras, which sends control to the camera #0 fallback below.
            cameraId = index;
        } else {
            selectedCameraInfo = new Camera.CameraInfo();
            if (cameraId < numberOfCameras) {
                Camera.getCameraInfo(cameraId, selectedCameraInfo);
            }
        }
        if (cameraId < numberOfCameras) {
            Log.i(tag, "Opening camera #" + cameraId);
            // Camera.open throws RuntimeException when the camera can't be opened, and nothing
            // here catches it.
            camera = Camera.open(cameraId);
        } else {
            if (explicitRequest) {
                Log.w(tag, "Requested camera does not exist: " + cameraId);
                camera = null;
            } else {
                Log.i(tag, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
                camera = Camera.open(0);
                cameraId = 0;
                selectedCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, selectedCameraInfo);
            }
        }
        if (camera != null) {
            return new CameraDevice(cameraId, camera,
                    CameraFacing.values()[selectedCameraInfo.facing],
                    selectedCameraInfo.orientation);
        } else {
            return null;
        }
    }

}
