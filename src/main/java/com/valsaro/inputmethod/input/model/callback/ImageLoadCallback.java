package com.valsaro.inputmethod.input.model.callback;

import android.graphics.Bitmap;

/**
 * 图片加载完成时的回调
 */
public interface ImageLoadCallback {

    /**
     * 图片加载成功
     */
    void onBitmapLoaded(Bitmap bitmap);

    /**
     * 图片加载失败
     */
    void onLoadFailed();
}
