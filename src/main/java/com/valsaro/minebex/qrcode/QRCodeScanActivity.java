/*
 * A QR scanning screen built on the CaptureActivity base class, with special handling for decoded
 * text and for images picked from storage. handleDecode examines the decoded text. A hierarchical
 * URI carrying a _wx_tpl query parameter is wrapped into a fixed web page URL and opened in
 * WebViewInputActivity; anything else goes to the base class; either way the screen then finishes.
 * onActivityResult handles request 1005 by decoding the first picked image file on a background
 * thread. It sends message 1006 with the Result, or 1007 on failure, to ResultHandler, which runs
 * on the main thread. ResultHandler dismisses the LoadingDialog shown during decoding, then either
 * feeds the Result back into handleDecode or shows a toast and finishes. onCreate must run first,
 * because it creates both the handler and the dialog.
 */
package com.valsaro.minebex.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minebex.router.core.RouteTable;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;
import com.valsaro.zxing.CaptureActivity;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

@PageTag("二维码扫描页")
public class QRCodeScanActivity extends CaptureActivity {

    /**
     * Created in onCreate on the main thread, so the messages the worker thread posts are handled
     * there.
     */
    ResultHandler resultHandler;
    private LoadingDialog loadingDialog;

    @Override
    public final void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
        String resultString = result.getText();
        // Empty text returns without finishing, so the scanner stays open.
        if (TextUtils.isEmpty(resultString)) {
            return;
        }
        Uri uri = Uri.parse(resultString);
        if (uri == null) {
            return;
        }
        // The isOpaque check must come first, because Uri.getQueryParameterNames throws
        // UnsupportedOperationException on opaque URIs such as "mailto:x".
        if (!uri.isOpaque() && uri.getQueryParameterNames().contains("_wx_tpl")) {
            // JSONObject.quote escapes the value and wraps it in double quotes, and Uri.encode
            // then percent-encodes it. For example, _wx_tpl=a/b becomes %22a%2Fb%22 inside the url
            // field.
            String cmd = "https://m.shop.example/app/business_college.html?"
                    + "beibeiapp_info={\"target\":\"bb/base/weex\", \"url\": "
                    + Uri.encode(JSONObject.quote(uri.getQueryParameter("_wx_tpl")))
                    + ", \"fallback_url\":\"https://m.shop.example/app/business_college.html\"}";
            if (!TextUtils.isEmpty(cmd)) {
                // cmd is built with an https prefix, so it opens in the in-app web view.
                if (cmd.startsWith("http")) {
                    WebViewInputActivity.start(this, cmd, null, true);
                } else {
                    RouteTable.open(this, cmd);
                }
            }
        } else {
            super.handleDecode(result, barcode, scaleFactor);
        }
        // Reached after either branch, so every non-empty result closes the scanning screen.
        finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed pick returns here with nothing shown.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // 1005 is the request code for the image picker; only the first returned path in the
            // pick_extra_out_array extra is decoded.
            case 1005: {
                ArrayList<String> paths = (ArrayList<String>) data.getSerializableExtra("pick_extra_out_array");
                if (paths != null && paths.size() != 0) {
                    final String path = paths.get(0);
                    // Shown on the main thread before the worker starts; every outcome of the
                    // worker that sends a message leads to the dialog being dismissed.
                    loadingDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(path)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // The image is decoded at full resolution, with no downsampling.
                                options.inSampleSize = 1;
                                options.inJustDecodeBounds = false;
                                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                                if (bitmap == null) {
                                    //发送失败信息
                                    resultHandler.sendEmptyMessage(1007);
                                    return;
                                }
                                try {
                                    Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    // One int per pixel. For example, a 1000x800 image needs
                                    // 800,000 ints, about 3.2 MB, on top of the bitmap itself.
                                    int[] pixels = new int[width * height];
                                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                                    RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(),
                                            pixels);
                                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                                    // The UTF-8 hint tells the QR reader how to turn byte-mode
                                    // content into text.
                                    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                                    QRCodeReader reader = new QRCodeReader();
                                    Result barcodeResult = null;
                                    barcodeResult = reader.decode(binaryBitmap, hints);
                                    //发送识别成功信息
                                    Message message = resultHandler.obtainMessage();
                                    message.what = 1006;
                                    message.obj = barcodeResult;
                                    resultHandler.sendMessage(message);

                                } catch (final NotFoundException e) {
                                    resultHandler.sendEmptyMessage(1007);
                                    e.printStackTrace();
                                } catch (ChecksumException e) {
                                    resultHandler.sendEmptyMessage(1007);
                                    e.printStackTrace();
                                } catch (FormatException e) {
                                    resultHandler.sendEmptyMessage(1007);
                                    e.printStackTrace();
                                } catch (final Exception e) {
                                    resultHandler.sendEmptyMessage(1007);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be in place before onActivityResult can run, since the worker thread and the
        // success path both dereference these two fields.
        resultHandler = new ResultHandler(this);
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.qr_guider).setVisibility(View.GONE);

        // On API 21 and above, the status bar is drawn as translucent black (alpha 0x5F, about
        // 37%) over content laid out full screen. fitsSystemWindows on the guider's parent pads
        // that part back below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//设置沉浸式状态栏
            getWindow().setStatusBarColor(0X5F000000);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ((View) findViewById(R.id.qr_guider).getParent()).setFitsSystemWindows(true);
        } else {
            // Before API 21, the status bar is hidden instead.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 处理识别结果并关闭等待dialog的handler
     */
    static final class ResultHandler extends Handler {

        /**
         * Held weakly so that a pending message does not keep a finished activity reachable; if it
         * has been collected, the message is dropped.
         */
        private final WeakReference<QRCodeScanActivity> activityRef;

        ResultHandler(QRCodeScanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            // The activity may already be gone if the worker thread outlived the screen.
            QRCodeScanActivity activity = activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    //识别成功
                    case 1006:
                        try {
                            activity.loadingDialog.dismiss();
                            // Re-enters handleDecode with no bitmap and a scale of 0, so a picked
                            // image follows the same _wx_tpl routing, base-class delegation and
                            // finish() as a camera scan.
                            activity.handleDecode((Result) message.obj, null, 0);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        break;
                    //识别失败
                    case 1007:
                        try {
                            activity.loadingDialog.dismiss();
                            Toast.makeText(activity, "无法识别的二维码", Toast.LENGTH_LONG).show();
                            // A failed image decode closes the whole scanning screen, not just the
                            // dialog.
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
