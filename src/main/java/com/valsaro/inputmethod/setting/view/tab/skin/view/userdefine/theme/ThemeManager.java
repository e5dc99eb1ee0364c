/*
 * Coordinates choosing and cropping a background image for a user-defined skin. pickImage,
 * openGallery and openCamera check that external storage is mounted, then start
 * UserDefineHelperActivity with a user_define_action of 1 for gallery or 0 for camera. A
 * MediaScanReceiver forwards media-scanner start and finish broadcasts to the handler. The handler
 * shows a cancellable progress dialog, then unregisters the receiver held in themeBuilder and,
 * unless the scan was cancelled, hands the temp file "image" to cropImage. The handler also saves
 * an image to the system gallery or shows an error toast on request, and the temp files live in
 * SkinDirs.IMAGE_CACHE_DIR.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.valsaro.common.util.device.StorageUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinDirs;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.UserDefineHelperActivity;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.CropActivity;
import com.valsaro.inputx.R;

import java.io.File;
import java.io.IOException;

public final class ThemeManager {

    // Handler message codes
    private static final int STATUS_SCAN_START = 0;
    private static final int STATUS_SCAN_END = 1;
    /**
     * Messages with these codes carry a value in msg.obj: a Uri for INSERT_BROADCAST and a String
     * for SCAN_ERROR.
     */
    private static final int INSERT_BROADCAST = 2;
    private static final int SCAN_ERROR = 3;

    /**
     * Temp image that openGallery deletes and that the scan-end step checks for content before
     * cropping.
     */
    private static final String IMAGE_TEMP_FILE = "image";

    /**
     * Turns scanner start and finish broadcasts into handler messages, so the dialog and crop
     * steps run through the handler rather than inside onReceive.
     */
    public final class MediaScanReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                handler.sendEmptyMessage(STATUS_SCAN_START);
            }

            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                handler.sendEmptyMessage(STATUS_SCAN_END);
            }
        }
    }

    // Activity
    public Activity activity;

    /**
     * The receiver is held here so the scan-end step can unregister it. It must be registered with
     * activity before that message arrives, or unregisterReceiver throws.
     */
    public MediaScanReceiver themeBuilder;
    Dialog progressDialog;
    private AssistClient helper;
    /**
     * Created with the no-argument constructor, so the handler uses the Looper of the thread that
     * constructs ThemeManager.
     */
    public Handler handler = new Handler() {

        // Set when the user cancels the progress dialog and reset at each scan start; when set,
        // the scan-end step skips cropping.
        boolean cancelled = false;

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STATUS_SCAN_START:
                    cancelled = false;
                    progressDialog = DialogUtil.createProgressDialog(activity,
                            activity.getString(R.string.scan_sd_card_titile),
                            activity.getString(R.string.scan_sd_card_msg), new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    cancelled = true;
                                    dialog.dismiss();
                                }
                            }, activity.getString(R.string.button_text_cancel));
                    progressDialog.show();
                    break;
                case STATUS_SCAN_END:
                    // unregisterReceiver
                    activity.unregisterReceiver(themeBuilder);
                    themeBuilder = null;
                    if (cancelled) {
                        return;
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // getTempFile creates the file empty when it is missing, so a zero length
                    // means the file holds no image data, and a failure dialog is shown instead of
                    // cropping.
                    Uri tempFileUri = getTempFileUri(IMAGE_TEMP_FILE);
                    File tempFile = getTempFile(IMAGE_TEMP_FILE);
                    if (tempFile == null || tempFile.length() <= 0) {
                        DialogUtil.createSimpleDialog(
                                activity,
                                activity.getString(R.string.load_bitmap_fail),
                                activity.getString(R.string.load_bitmap_fail),
                                activity.getString(R.string.button_text_confirm)).show();
                        return;
                    }
                    // Request code 3 goes to the crop screen inside its extras, and no bitmap is
                    // passed, so only the file Uri is given.
                    cropImage(tempFileUri, 3, null);
                    break;
                case INSERT_BROADCAST:
                    Uri imageUri = (Uri) msg.obj;
                    Context context = activity;
                    activity.getString(R.string.gallery_name);
                    // Decodes the image at the Uri in msg.obj and inserts it into MediaStore under
                    // a name made of the current milliseconds plus .jpg, then broadcasts a scan
                    // request for the same Uri.
                    Bitmap bitmap = loadBitmapFromUri(context, imageUri);
                    // Insert into the system gallery
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, System.currentTimeMillis() + ".jpg", "");
                    // broadcast to refresh system gallery
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(imageUri);
                    context.sendBroadcast(intent);
                    break;
                case SCAN_ERROR:
                    ToastUtil.showToastText(activity, (String) msg.obj, true);
                    break;
            }

        }

    };

    public ThemeManager(Activity activity, AssistClient caller) {
        this.activity = activity;
        this.helper = caller;
    }

    /**
     * Decodes the image through the content resolver. An OutOfMemoryError or any Exception is
     * logged when debug logging is on and results in null.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uriImage) {
        try {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uriImage);
        } catch (OutOfMemoryError oom) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("SettingUserDefThemeMgr", "getBitmapFromUri OutOfMemoryError", oom);
            }
        } catch (Exception ex) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("SettingUserDefThemeMgr", "getBitmapFromUri Exception", ex);
            }
        }

        return null;
    }

    public static Uri getTempFileUri(String fileName) {
        File f = getTempFile(fileName);
        if (f != null) {
            return Uri.fromFile(f);
        }

        return null;
    }

    /**
     * Returns the named file in the image cache directory, creating parent directories and an
     * empty file if needed. Returns null when external storage is not mounted or the name is null.
     * An IOException during creation is only logged, so the returned File may not exist.
     */
    public static File getTempFile(String fileName) {
        if (StorageUtils.isExternalStorageMounted() && fileName != null) {
            File f = new File(SkinDirs.IMAGE_CACHE_DIR, fileName);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }

            try {
                DebugLog.debug("SettingUserDefThemeMgr", "f.createNewFile(): " + f.createNewFile());
            } catch (IOException e) {
                if (DebugLog.isEnabled()) {
                    DebugLog.error("SettingUserDefThemeMgr", "getTempFile IOException", e);
                }
            }

            return f;
        }

        return null;
    }

    /**
     * Removes the crop output file that cropImage names as EXTRA_OUTPUT; if the file is missing,
     * nothing happens.
     */
    public static void deleteTempPicture() {
        File f = new File(SkinDirs.IMAGE_CACHE_DIR, "userdefined_theme_pic_id");
        if (!f.exists()) {
            return;
        }

        f.delete();
    }

    /**
     * Shows a long toast and returns false when external storage is not mounted.
     */
    private boolean checkSdCard() {
        if (!StorageUtils.isExternalStorageMounted()) {
            Toast.makeText(activity, activity.getString(R.string.no_sd_card), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public final void openGallery() {
        if (!checkSdCard()) {
            return;
        }

        // Removing the old temp image means the length check at scan end cannot pass on content
        // left from an earlier pick.
        File tempfile = new File(SkinDirs.IMAGE_CACHE_DIR, IMAGE_TEMP_FILE);
        if (tempfile.exists()) {
            tempfile.delete();
        }
        Intent intent = new Intent();
        intent.setClass(activity, UserDefineHelperActivity.class);
        intent.putExtra("user_define_action", 1);
        activity.startActivity(intent);
    }

    /**
     * Request code 0 opens the gallery and 1 opens the camera; any other code does nothing.
     */
    public final void pickImage(int requestCode) {
        if (!checkSdCard()) {
            return;
        }

        switch (requestCode) {
            case 0:
                openGallery();
                break;
            case 1:
                openCamera();
                break;
        }
    }

    /**
     * Starts CropActivity for result with code 4. It passes requestCode, crop ratio and output
     * size in a Bundle under "extras", plus the output Uri for userdefined_theme_pic_id.
     */
    public final void cropImage(Uri data, int requestCode, Bitmap bitmap) {
        Intent intent = new Intent(activity, CropActivity.class);
        Bundle imageExtras = new Bundle();
        // Aspect X is the display height and aspect Y is 45% of the display width, truncated: on a
        // 1080x1920 display that gives 1920 and 486, and the output size is the same pair.
        int aspectX = ScreenUtils.getDisplayHeight(activity);
        int aspectY = (int) (ScreenUtils.getDisplayWidth(activity) * 0.45);
        int outputX = aspectX;
        int outputY = aspectY;

        imageExtras.putInt("requestCode", requestCode);
        imageExtras.putInt("aspectX", aspectX);
        imageExtras.putInt("aspectY", aspectY);
        imageExtras.putInt("outputX", outputX);
        imageExtras.putInt("outputY", outputY);
        imageExtras.putBoolean("scale", true);
        imageExtras.putBoolean("noFaceDetection", true);
        if (bitmap != null) {
            imageExtras.putParcelable("data", bitmap);
        }
        intent.setData(data);
        intent.putExtra("extras", imageExtras);
        // getTempFileUri also creates the output file, and it yields null when storage is not
        // mounted.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri("userdefined_theme_pic_id"));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        activity.startActivityForResult(intent, 4);
    }

    /**
     * Starts the helper activity with user_define_action 0 once external storage is confirmed.
     */
    public final void openCamera() {
        if (!checkSdCard())
            return;
        Intent intent = new Intent();
        intent.setClass(activity, UserDefineHelperActivity.class);
        intent.putExtra("user_define_action", 0);
        activity.startActivity(intent);
    }
}
