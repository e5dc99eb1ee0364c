package com.valsaro.zxing;

/**
 * The tip the scan screen shows under its frame: an image and a text resource, set by the app.
 */
public final class TipsConfig {

    public static int imageResId;
    public static int textResId;

    private TipsConfig() {
    }
}
