/*
 * Passes one camera preview frame to a Handler as a message whose arg1 and arg2 are the configured
 * resolution width and height and whose obj is the frame bytes. The handler is cleared after each
 * delivery, so setHandler must be called again for every frame wanted. Frames that arrive without
 * a handler or a resolution are only logged.
 */
package com.valsaro.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

final class CameraPreviewCallback implements Camera.PreviewCallback {

    private static final String tag = "f";

    private Handler handler;
    private int what;
    private final CameraConfigurationManager configManager;

    CameraPreviewCallback(CameraConfigurationManager configManager) {
        this.configManager = configManager;
    }

    final void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.cameraResolution;
        Handler thePreviewHandler = handler;
        if (cameraResolution != null && thePreviewHandler != null) {
            thePreviewHandler.obtainMessage(what, cameraResolution.x,
                    cameraResolution.y, data).sendToTarget();
            handler = null;
        } else {
            Log.d(tag, "Got preview callback, but no handler or resolution available");
        }
    }

}
