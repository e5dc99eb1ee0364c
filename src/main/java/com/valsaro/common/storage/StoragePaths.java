/*
 * Builds a root path: external storage's absolute path plus a fixed folder, ending in a separator.
 */
package com.valsaro.common.storage;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MineBexIME" + File.separator;
    }
}
