/*
 * Reports whether primary external storage is mounted. It reads the state up to twice, retrying
 * when the read throws NullPointerException, and treats a state still null after two tries as not
 * mounted.
 */
package com.valsaro.common.util.device;

import android.os.Environment;

/**
 * 外置存储工具类
 */
public final class StorageUtils {
    /**
     * 判断外置存储是否可用
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        int count = 0;
        String state = null;
        while (count++ < 2 && state == null) {
            try {
                state = Environment.getExternalStorageState();
            } catch (NullPointerException ne) {
            }
        }
        if (state == null) {
            return false;
        }
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
