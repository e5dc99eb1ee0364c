/*
 * Turns an image load result into a named finish callback. A loaded bitmap is wrapped as a
 * BitmapDrawable and then as a BitmapWrapperDrawable that keeps its source URL, and the result is
 * reported under the stored key.
 */
package com.valsaro.inputmethod.input.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.image.ImageLoadCallback;
import com.valsaro.inputmethod.input.view.drawable.BitmapWrapperDrawable;
import com.valsaro.inputmethod.service.aidl.NamedFinishCallback;

final class BitmapLoadCallback implements ImageLoadCallback {
    BitmapLoadCallback(InputPanelController panel, NamedFinishCallback callback, String key) {
        this.panel = panel;
        this.callback = callback;
        this.key = key;
    }

    final InputPanelController panel;
    final NamedFinishCallback callback;
    final String key;


    @Override
    public void onLoadSuccessed(String url, Bitmap bitmap) {
        // Stays null when the bitmap is null or cannot be converted, so the callback gets null
        // just as it does on failure.
        BitmapWrapperDrawable d = null;
        if(bitmap != null){
            BitmapDrawable bitmapDrawable = BitmapUtils.toBitmapDrawable(panel.context, bitmap);
            if (bitmapDrawable != null) {
                d = new BitmapWrapperDrawable(bitmapDrawable, url);
            }
        }
        // The orientation flag is always reported as false.
        callback.onFinish(key, false, d);
    }

    @Override
    public void onLoadFailed(String url, String msg) {
        callback.onFinish(key, false, null);
    }
}
