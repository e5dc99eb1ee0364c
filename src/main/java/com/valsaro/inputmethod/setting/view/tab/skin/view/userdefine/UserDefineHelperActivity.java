/*
 * Opens the system album or camera according to an int extra, then sends the chosen image to
 * CropActivity and writes the crop result to a file in the skin image cache. For a camera result
 * it looks for the image in three places in turn: a returned bitmap, a returned URI, or the temp
 * file the camera wrote. If none is found, it asks for a media rescan and waits for the scanner
 * broadcasts, or, if that broadcast throws, retries every 200 ms. ActivityHandler runs on the main
 * looper, holds the activity weakly, and carries the scan dialog, scan completion, MediaStore
 * saving and retries. The cropper's result code can reopen the camera or album; most other
 * outcomes finish the activity.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.util.device.StorageUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.common.util.device.BrowserUtils;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinDirs;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.CropActivity;
import com.valsaro.inputx.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 用户自定义皮肤Activity辅助类
 */
@PageTag(id = true, value = "UserDefineHelperActivity")
@AnalyseName(description = "settings/userdefineHelper")
public class UserDefineHelperActivity extends BaseInputActivity {

    /**
     * UD_FILE_NAME names the cache file the cropper writes to and deleteTempFile removes;
     * IM_FILE_NAME names the cache file the camera writes its full-size photo to.
     */
    private static final String UD_FILE_NAME = "userdefined_theme_pic_id";
    private static final String IM_FILE_NAME = "image";
    private static final String TAG = "UserDefineHelperActivity";

    /**
     * Registered lazily by scanSdCard, and unregistered and nulled on scan completion or
     * unregistered in onDestroy.
     */
    private ScanSdFilesReceiver scanReceiver;
    private Dialog progressDialog;
    private ActivityHandler handler;
    /**
     * Set in onDestroy so the receiver ignores scanner broadcasts that still arrive afterwards.
     */
    private boolean destroyed;

    /**
     * 打开本地相册
     */
    private void openAlbum() {
        // The picked image comes back to onActivityResult under request code 2.
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        // With no activity able to handle the pick, only a toast is shown and no result will
        // arrive.
        if (!BrowserUtils.canResolveIntent(this, intent)) {
            Toast.makeText(this, this.getString(R.string.cannot_open_systemAlbum), Toast.LENGTH_LONG).show();
            return;
        }
        startActivityForResult(intent, 2);
    }

    /**
     * Builds the CropActivity intent with crop parameters in a nested "extras" bundle, the source
     * image as data and the UD cache file as output; the result comes back under request code 4.
     */
    private void startCrop(Uri uri, int requestCode, Bitmap bitmap) {
        Intent intent = new Intent();
        intent.setClass(this, CropActivity.class);
        Bundle extras = new Bundle();
        int height = ScreenUtils.getDisplayHeight(this);
        // Width is 45% of the display width; a 1080x1920 display gives height 1920 and width 486,
        // which fill both the aspect pair and the output pair as (1920, 486).
        int width = (int) (ScreenUtils.getDisplayWidth(this) * 0.45D);
        extras.putInt("requestCode", requestCode);
        extras.putInt("aspectX", height);
        extras.putInt("aspectY", width);
        extras.putInt("outputX", height);
        extras.putInt("outputY", width);
        extras.putBoolean("scale", true);
        extras.putBoolean("noFaceDetection", true);
        // Only the camera path that returns an in-memory bitmap passes one here.
        if (bitmap != null)
            extras.putParcelable("data", bitmap);
        intent.setData(uri);
        intent.putExtra("extras", extras);
        // getOutputUri creates the UD file if it is missing, so the cropper has a target to write
        // to.
        intent.putExtra("output", this.getOutputUri(UD_FILE_NAME));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, 4);

    }

    /**
     * Starts a crop from the first image source found and returns true, also queuing
     * SAVE_UD_BITMAP to copy the image into MediaStore; returns false after starting a rescan or
     * scheduling a retry.
     */
    private boolean handleScanResult(Intent intent, int requestCode) {
        Uri camera_outputUri = this.getOutputUri(IM_FILE_NAME);

        // A bitmap under "data" is cropped against the camera output URI, with the bitmap passed
        // along to the cropper.
        if (intent != null && intent.hasExtra("data")) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "intent.hasExtra");
            }
            Bundle extras = intent.getExtras();
            Bitmap bitmap = (Bitmap) extras.get("data");
            startCrop(camera_outputUri, requestCode, bitmap);
            handler.obtainMessage(ActivityHandler.SAVE_UD_BITMAP, camera_outputUri).sendToTarget();
            return true;
        } else if (intent != null) {
            // A returned URI serves as both the source to save and the source to crop.
            Uri uriIntent = intent.getData();
            if (uriIntent != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, "uriIntent != null");
                }

                handler.obtainMessage(ActivityHandler.SAVE_UD_BITMAP, uriIntent).sendToTarget();

                startCrop(uriIntent, requestCode, null);
                return true;
            }
        }

        // The camera may write only to the output file; getTempFile creates an empty file when
        // none exists, so a length above zero is what shows the photo was written.
        File file = getTempFile(IM_FILE_NAME);

        if (file != null && file.exists() && file.length() > 0) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "file.length() > 0");
            }

            startCrop(camera_outputUri, requestCode, null);
            handler.obtainMessage(ActivityHandler.SAVE_UD_BITMAP, camera_outputUri).sendToTarget();
            return true;
        }

        // scanSdCard returns false only when sending its broadcast throws, so the delayed retry
        // below runs only in that case.
        if (scanSdCard()) {
            // 尝试手动刷新sdcard，如果sdcard已被卸载则会返回false
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "manualRefreshSDCard");
            }
        } else {
            // 扫描mediastore，如果失败的话，就稍后尝试读取该图片。
            handler.removeMessages(ActivityHandler.MSG_TRY_HANDLE_RESULT);
            Message message = Message.obtain();
            message.what = ActivityHandler.MSG_TRY_HANDLE_RESULT;
            message.obj = new Intent(intent);
            message.arg1 = requestCode;
            // arg1 carries the request code back into handleScanResult when the retry message is
            // handled.
            handler.sendMessageDelayed(message, 200L);
        }
        return false;
    }

    /**
     * Decodes the image through the content resolver; an OutOfMemoryError or any exception yields
     * null instead of propagating.
     */
    private static Bitmap loadBitmap(Context context, Uri uri) {
        try {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (OutOfMemoryError oom) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "getBitmapFromUri OutOfMemoryError",
                        oom);
            }
            return null;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "getBitmapFromUri Exception", e);
            }
        }
        return null;
    }

    /**
     * On Android N and later a content URI is built through FileProvider with this authority,
     * because file URIs cannot be shared with other apps there; earlier versions get a plain file
     * URI.
     */
    private Uri getOutputUri(String fileName) {
        File file = getTempFile(fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.valsaro.inputx.fileprovider", file); //通过FileProvider创建一个content类型的Uri
            return contentUri;
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 打开照相机
     */
    private void openCamera() {
        // The camera is told to write its full-size photo to the IM cache file; the result returns
        // under request code 3.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", getOutputUri(IM_FILE_NAME));
        if (!BrowserUtils.canResolveIntent(this, intent)) {
            Toast.makeText(this, this.getString(R.string.cannot_open_systemCamera), Toast.LENGTH_LONG).show();
            return;
        }
        startActivityForResult(intent, 3);
    }

    /**
     * Returns null when external storage is not mounted or the name is null. Otherwise it creates
     * the parent directory and the file as needed; a failed creation is only logged and the File
     * is still returned, so callers check exists() and length().
     */
    private static File getTempFile(String fileName) {
        if (!StorageUtils.isExternalStorageMounted() || fileName == null) {
            return null;
        }
        File file = new File(SkinDirs.IMAGE_CACHE_DIR, fileName);
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        try {
            boolean created = true;
            if (!file.exists()) {
                created = file.createNewFile();
                DebugLog.info(TAG, "f.createNewFile(): " + created);
            } else {
                DebugLog.info(TAG, "f.exists()");
            }
        } catch (IOException e) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "getTempFile IOException", e);
            }
        }
        return file;
    }

    /**
     * Removes only the crop output file; the camera file is left in place.
     */
    private static void deleteTempFile() {
        File file = new File(SkinDirs.IMAGE_CACHE_DIR, UD_FILE_NAME);
        if (!file.exists())
            return;
        file.delete();
    }

    @Override
    public int getLayoutXml() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "handleActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        }
        // An album result with a URI starts a crop and keeps the activity open. An OK result
        // without a URI just returns, and a cancelled pick deletes the crop file and falls through
        // to finish.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = (intent != null) ? intent.getData() : null;
                if (uri != null) {
                    startCrop(uri, requestCode, null);
                }
                return;
            } else {
                deleteTempFile();
            }
        } else if (requestCode == 3) {
            // A camera result that is not OK falls through to finish without touching the temp
            // files.
            if (resultCode == Activity.RESULT_OK) {
                handleScanResult(intent, requestCode);
                return;
            }
        } else if (requestCode == 4) {
            // Cropper result codes 3 and 2 match the camera and album request codes, so they
            // reopen that source after clearing the old crop output; 0 and RESULT_OK both end in
            // finish.
            switch (resultCode) {
                case 0:
                    break;
                // start camera
                case 3: {
                    deleteTempFile();
                    openCamera();
                    return;
                }
                // start system photo album
                case 2: {
                    deleteTempFile();
                    openAlbum();
                    return;
                }
                // success
                case Activity.RESULT_OK: {
                    break;
                }
            }
        } else {
            // Unknown request codes leave the activity running.
            return;
        }
        this.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before a picker opens, because the result handling posts to it.
        handler = new ActivityHandler(getMainLooper(), this);
        // An action of 0 or a missing extra opens the album and 1 opens the camera; any other
        // value opens nothing.
        int intExtra = getIntent().getIntExtra("user_define_action", 0);
        if (intExtra == 0) {
            openAlbum();
        } else {
            if (intExtra == 1) {
                openCamera();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The receiver may already be null if SCAN_COMPLETED unregistered it.
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
    }

    /**
     * Registers the scanner receiver once, then broadcasts ACTION_MEDIA_MOUNTED for the external
     * storage root to prompt a rescan; returns true unless sending throws.
     */
    private boolean scanSdCard() {
        if (scanReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    Intent.ACTION_MEDIA_SCANNER_STARTED);
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // Scanner broadcasts carry a file URI as data, and a filter without a data scheme
            // would not match intents that have data.
            filter.addDataScheme("file");
            scanReceiver = new ScanSdFilesReceiver();
            registerReceiver(scanReceiver, filter);

        }
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, e.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Turns scanner start and finish broadcasts into handler messages, so the dialog and file
     * checks run in ActivityHandler.
     */
    final class ScanSdFilesReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Activity已经销毁，但Receiver依然循环执行的情况，需要手动中止
            if (destroyed) {
                return;
            }
            String action = intent.getAction();
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "ScanSdFilesReceiver action = " + action);
            }
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                handler.sendEmptyMessage(ActivityHandler.SCANNING);
            }
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                handler.sendEmptyMessage(ActivityHandler.SCAN_COMPLETED);
            }
        }
    }

    /**
     * cancelled and retryCount live on the handler, so they persist across messages for the
     * activity's lifetime; the weak reference does not keep a finished activity alive.
     */
    static final class ActivityHandler extends Handler {
        public static final int SCANNING = 0;
        public static final int SCAN_COMPLETED = 1;

        public static final int SAVE_UD_BITMAP = 2;
        public static final int TOAST_MSG = 3;
        public static final int MSG_TRY_HANDLE_RESULT = 4;

        private WeakReference<UserDefineHelperActivity> activityRef;
        /** 等待对话框是否被主动取消 */
        private boolean cancelled = false;

        /**
         * Counts consecutive failed retries; it resets on success or after the failure toast.
         */
        private int retryCount = 0;

        public ActivityHandler(Looper looper, UserDefineHelperActivity activity) {
            super(looper);
            activityRef = new WeakReference<UserDefineHelperActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            UserDefineHelperActivity activity = activityRef.get();

            // Once the activity has been collected, every message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case TOAST_MSG: {
                    ToastUtil.showToastText(activity, (String) msg.obj, true);
                    break;
                }
                case SCANNING: {
                    // Each new scan starts uncancelled, so an earlier cancel does not suppress
                    // this one.
                    cancelled = false;
                    String title = activity.getString(R.string.scan_sd_card_titile);
                    String msgString = activity.getString(R.string.scan_sd_card_msg);
                    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            // This flag makes SCAN_COMPLETED skip both the crop and the failure
                            // dialog.
                            cancelled = true;
                            dialog.dismiss();
                        }
                    };
                    String button_cancel = activity.getString(R.string.button_text_cancel);
                    activity.progressDialog = DialogUtil.createProgressDialog(activity,
                            title, msgString, listener, button_cancel);
                    activity.progressDialog.show();
                    break;
                }
                case SCAN_COMPLETED: {
                    // Unregistering on completion and nulling the field keeps onDestroy from
                    // unregistering the same receiver a second time, which would throw.
                    if (activity.scanReceiver != null) {
                        activity.unregisterReceiver(activity.scanReceiver);
                        activity.scanReceiver = null;
                    }

                    // 对话框已被取消
                    if (cancelled) {
                        break;
                    }

                    Dialog dialog = activity.progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Uri camera_outputUri = activity.getOutputUri(IM_FILE_NAME);

                    File tmpFile = getTempFile(IM_FILE_NAME);

                    // A non-empty camera file after the scan means the photo exists, so the crop
                    // starts as a camera result with request code 3.
                    if (tmpFile != null && tmpFile.exists() && tmpFile.length() > 0) {
                        activity.startCrop(camera_outputUri, 3, null);
                        return;
                    }

                    // 本地拍照失败提示
                    Dialog simpleDialog = DialogUtil.createSimpleDialog(activity,
                            activity.getString(R.string.load_bitmap_fail),
                            activity.getString(R.string.load_bitmap_fail),
                            activity.getString(R.string.button_text_confirm));
                    simpleDialog.show();
                    break;
                }
                case SAVE_UD_BITMAP: {
                    // Decodes the image, inserts a copy into MediaStore titled with the current
                    // milliseconds plus ".jpg", then asks the scanner to scan the source URI.
                    Uri uri = (Uri) msg.obj;
                    String dir = activity.getString(R.string.gallery_name);
                    Bitmap bitmap = UserDefineHelperActivity.loadBitmap(activity, uri);
                    String title = System.currentTimeMillis() + ".jpg";
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, "");

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    activity.sendBroadcast(intent);
                    break;
                }
                case MSG_TRY_HANDLE_RESULT: {
                    // Each handled retry that fails schedules the next one 200 ms later. After ten
                    // failed attempts, the eleventh message shows the failure toast and resets the
                    // count, which stops the loop.
                    if (retryCount < 10) {
                        boolean handleSucessResult = activity.handleScanResult((Intent) msg.obj, msg.arg1);
                        if (handleSucessResult) {
                            retryCount = 0;
                        } else {
                            retryCount++;
                        }
                    } else {
                        retryCount = 0;
                        Toast.makeText(activity, R.string.scan_photo_fail, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        }

    }
}
