/*
 * Dictionary directory under the external storage root, computed once at class load and ending in
 * a slash so file names append directly.
 */
package com.valsaro.inputmethod.service.engine.config;

import android.os.Environment;

public final class DictPaths {
    public static final String DICT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iFlyIME/dict/";
}
