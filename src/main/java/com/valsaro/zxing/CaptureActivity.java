package com.valsaro.zxing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minebex.router.core.RouteTable;
import com.valsaro.inputx.R;
import com.valsaro.minebex.analyse.superclass.AnalyseActivity;
import com.valsaro.zxing.camera.CameraController;

/**
 * The QR scan screen: shows the camera preview with the configured tip, decodes preview frames
 * until one holds a QR code, and hands its text to handleDecode.
 */
public class CaptureActivity extends AnalyseActivity implements SurfaceHolder.Callback {

    private static final int MSG_FRAME = 1;

    private final CameraController cameraController = new CameraController();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture);
        if (TipsConfig.imageResId != 0) {
            ((ImageView) findViewById(R.id.qr_tips_image)).setImageResource(TipsConfig.imageResId);
        }
        if (TipsConfig.textResId != 0) {
            ((TextView) findViewById(R.id.qr_guider)).setText(TipsConfig.textResId);
        }
        ((SurfaceView) findViewById(R.id.qr_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!cameraController.open(holder)) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        decodeThread = new HandlerThread("qr_decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        cameraController.requestPreviewFrame(decodeHandler, MSG_FRAME);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraController.close();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
    }

    private void decodeFrame(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            final Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleDecode(result, null, 1f);
                }
            });
        } catch (Exception e) {
            cameraController.requestPreviewFrame(decodeHandler, MSG_FRAME);
        }
    }

    /**
     * Opens the scanned link: a route of the app, else whatever handles it; other text is shown.
     */
    public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
        String text = result.getText();
        if (RouteTable.open(this, text)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }
}
