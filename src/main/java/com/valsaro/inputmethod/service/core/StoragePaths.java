package com.valsaro.inputmethod.service.core;

import android.content.Context;
import android.os.Environment;

import com.valsaro.common.util.device.AppStorage;

import java.io.File;

/**
 * Filesystem path helpers for app-private and crash-related files.
 */
public final class StoragePaths {

    /**
     * Resolved once when the class loads, under the external storage root rather than the app data
     * directory, so later changes to that root are not picked up.
     */
    public static final String smartDirPath =
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "ExampleIME"
                    + File.separator + "smart";

    public static final String crashLogPath =
            smartDirPath + File.separator + "smart_crash.log";

    /**
     * Sits directly in the external storage root, not under smartDirPath.
     */
    public static final String crashZipPath =
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "SmartException.zip";

    /**
     * The name is appended after a separator, so "cphrase" becomes "<files dir>/cphrase", where
     * the hot dictionary installer and the engine's path callback put these files too.
     */
    public static String resolvePath(Context context, String name) {
        return AppStorage.getFilesDirPath(context) + File.separator + name;
    }

    public static String getUserDictPath(Context context) {
        return resolvePath(context, "user_dict.dic");
    }

    public static String getHotDictPath(Context context) {
        return resolvePath(context, "hot_dict.dic");
    }

    public static String getCustomPhrasePath(Context context) {
        return resolvePath(context, "cphrase");
    }

    public static String getUserAssociationPath(Context context) {
        return resolvePath(context, "userAss.bin");
    }
}
