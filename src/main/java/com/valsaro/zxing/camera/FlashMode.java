/*
 * Flash settings; getDefault returns OFF by looking its own name back up with valueOf.
 */
package com.valsaro.zxing.camera;

public enum FlashMode {
    ON,     // 开
    AUTO,   // 自动
    OFF;   // 关

    public static FlashMode getDefault() {
        String defaultVal = OFF.toString();
        if (defaultVal == null)
            return OFF;
        return FlashMode.valueOf(defaultVal);
    }
}
