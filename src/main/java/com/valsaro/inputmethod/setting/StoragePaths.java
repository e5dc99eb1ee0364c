/*
 * Builds the app folder path on external storage once, at class load, ending with a separator.
 */
package com.valsaro.inputmethod.setting;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {
    public static final String BASE_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "MineBexIME" + File.separator;
}
