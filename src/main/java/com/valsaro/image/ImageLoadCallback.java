/*
 * Receives the outcome of an asynchronous image load, keyed by its url.
 */
package com.valsaro.image;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onLoadSuccessed(String url, Bitmap bitmap);
    void onLoadFailed(String url, String reason);
}
