package com.valsaro.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.valsaro.zxing.camera.open.CameraDevice;
import com.valsaro.zxing.camera.open.CameraManager;

import java.io.IOException;

/**
 * Opens the back camera into a surface and hands single preview frames to a handler.
 */
public final class CameraController {

    private final CameraConfigurationManager configManager = new CameraConfigurationManager();
    private final CameraPreviewCallback previewCallback = new CameraPreviewCallback(configManager);
    private CameraDevice device;

    /**
     * Returns false when there is no camera or it can't be opened.
     */
    public synchronized boolean open(SurfaceHolder holder) {
        if (device != null) {
            return true;
        }
        try {
            CameraDevice opened = CameraManager.openCamera(-1);
            if (opened == null) {
                return false;
            }
            device = opened;
            configManager.setDesiredCameraParameters(device.camera);
            device.camera.setPreviewDisplay(holder);
            device.camera.startPreview();
            return true;
        } catch (IOException | RuntimeException e) {
            close();
            return false;
        }
    }

    /**
     * The next preview frame goes to handler as message what (arg1 width, arg2 height, obj data).
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (device != null) {
            previewCallback.setHandler(handler, what);
            device.camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public synchronized void close() {
        if (device != null) {
            Camera camera = device.camera;
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            device = null;
        }
    }
}
