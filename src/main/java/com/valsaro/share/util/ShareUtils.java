/*
 * Static helpers for the share strategies: a toast that reuses one Toast object, a clipboard copy
 * that picks its API by SDK level, and three bitmap encoders that each return bytes within a fixed
 * size limit. Each encoder scales the bitmap, encodes it, and keeps scaling down from the original
 * bitmap until the bytes fit its limit.
 */
package com.valsaro.share.util;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

public final class ShareUtils {

    /**
     * This Toast is shared by all calls. After the first one is made, later calls only replace its
     * text and show it again instead of creating another toast.
     */
    private static Toast toast;

    /**
     * Finds the running Application by calling ActivityThread.currentApplication through
     * reflection. Any failure is printed and the method returns null.
     */
    private static Application currentApplication() {
        Application app = null;
        try {
            Class cActivityThread = Class.forName("android.app.ActivityThread");
            Method mCurrentApplication = cActivityThread.getMethod("currentApplication");
            app = (Application) mCurrentApplication.invoke(null, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    public static void showToast(Context context, CharSequence text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // A null context falls back to the current application, and if that lookup also gives
        // null, no toast is shown.
        if (null == context) {
            context = currentApplication();
        }
        if (null == context) {
            return;
        }

        if (null == toast) {
            // The toast is built on the application context. LENGTH_LONG is fixed at creation and
            // also applies to every later text.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }

        toast.show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(Context context, String data, String label) {
        // From Honeycomb on, the clip is set as ClipData with the label. Older versions use the
        // text ClipboardManager, which takes no label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            //noinspection ConstantConditions
            clipboard.setPrimaryClip(ClipData.newPlainText(label, data));
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(data);
        }
    }

    /**
     * JPEG 压缩，逐步缩小直到不超过 500000 字节
     */
    public static byte[] compressJpeg(Bitmap image) {
        // The first pass uses the full size, and each retry multiplies both sides by 0.8 and
        // truncates to int. For example, 1000x800 becomes 800x640 and then 640x512.
        int targetWidth = image.getWidth();
        int targetHeight = image.getHeight();

        // The first scaled copy is not recycled, because createScaledBitmap can return the
        // caller's bitmap itself when the size is unchanged.
        byte[] imageData = encodeJpeg(Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true), false);
        while (imageData.length > 500000) {
            targetWidth *= 0.8;
            targetHeight *= 0.8;
            // Each retry scales from the original bitmap, not from the previous copy, and recycles
            // the temporary copy once it is encoded.
            imageData = encodeJpeg(Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true), true);
        }

        return imageData;
    }

    private static byte[] encodeJpeg(Bitmap image, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at quality 90, and it is recycled only after compress has
        // finished with it.
        image.compress(Bitmap.CompressFormat.JPEG, 90, output);
        if (needRecycle) {
            image.recycle();
        }

        byte[] imageData = output.toByteArray();

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageData;
    }

    /**
     * PNG 压缩，最长边不超过 400，逐步缩小直到不超过 128000 字节
     */
    public static byte[] compressPng(Bitmap image) {
        int targetWidth = image.getWidth();
        int targetHeight = image.getHeight();
        // The longest side is capped at 400 while keeping the aspect ratio. For example, 1200x600
        // becomes 400x200, while 300x200 stays as it is.
        final int max = Math.max(targetWidth, targetHeight);
        if (max > 400) {
            final float scale = 400f / max;
            targetWidth = (int) (targetWidth * scale);
            targetHeight = (int) (targetHeight * scale);
        }

        byte[] imageData = encodePng(Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true), false);
        // Each retry shrinks both sides by 0.9 until the PNG is at most 128000 bytes.
        while (imageData.length > 128 * 1000) {
            targetWidth *= 0.9;
            targetHeight *= 0.9;
            imageData = encodePng(Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true), true);
        }
        return imageData;
    }

    private static byte[] encodePng(Bitmap image, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so only the size reduction makes the
        // output smaller.
        image.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            image.recycle();
        }

        byte[] imageData = output.toByteArray();

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageData;
    }

    /**
     * Encodes a thumbnail: the longest side is capped at 150, then the PNG is shrunk by 0.8 per
     * pass until it is at most 32000 bytes. For example, 600x300 starts at 150x75.
     */
    public static byte[] compressThumbnail(Bitmap image) {
        int targetWidth = image.getWidth();
        int targetHeight = image.getHeight();
        final int max = Math.max(targetWidth, targetHeight);
        if (max > 150) {
            final float scale = 150f / max;
            targetWidth = (int) (targetWidth * scale);
            targetHeight = (int) (targetHeight * scale);
        }

        // Like the other encoders, this first copy is left for the caller's bitmap to own, and
        // only the retry copies are recycled.
        byte[] imageData = encodePng(Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true), false);
        while (imageData.length > 32 * 1000) {
            targetWidth *= 0.8;
            targetHeight *= 0.8;
            imageData = encodePng(Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true), true);
        }
        return imageData;
    }
}
