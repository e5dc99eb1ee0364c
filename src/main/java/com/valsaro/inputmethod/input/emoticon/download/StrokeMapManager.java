/*
 * Locates, installs and checks the stroke map data. The zip sits under external storage, and the
 * extracted map is kept as st_map.jet in the app files directory. loadStrokeMap verifies the data
 * once and caches the outcome in two static flags. updateMapFile copies the zip into place if
 * needed, extracts and renames the map, verifies it and deletes the zip on failure. It then
 * overwrites the same flags, so a later loadStrokeMap returns that result without rechecking.
 */
package com.valsaro.inputmethod.input.emoticon.download;

import android.content.Context;
import android.os.Environment;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.ThemeFileLocator;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputx.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class StrokeMapManager {
    private static final String TAG = "c";
    /**
     * loaded has meaning only once checked is true. Both flags are static and shared by every
     * caller in the process.
     */
    private static boolean loaded = false;
    private static boolean checked = false;

    public static String getMapZipPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "DemoInput/st_map.zip";
    }

    private static String getMapJetPath(Context context) {
        return FileUtil.getFilesDirPath(context) + "/st_map.jet";
    }

    public static boolean isMapFileExists() {
        File file = new File(getMapZipPath());
        return file.exists();
    }

    /**
     * After the first call, the cached result is returned even if the files change, until
     * updateMapFile sets the flags again.
     */
    public static boolean loadStrokeMap(Context context) {
        if (checked) {
            return loaded;
        }

        checked = true;
        boolean ret = verifyMapFile(context, getMapJetPath(context));
        // A raw resource named st_map also counts, so the result is true when either the jet file
        // verifies or that resource exists.
        boolean test = context.getResources().getIdentifier("st_map", "raw",
                context.getPackageName()) != 0;
        if (ret || test) {
            loaded = true;
            return loaded;
        } else {
            loaded = false;
            return loaded;
        }
    }

    /**
     * Returns true only when the 16 bytes at offset 16 of the file equal 16 bytes of the key_sym
     * raw resource. Those start 24 bytes before the length reported by available(). Example: if
     * available() returns 1000, the skip is 976, so bytes 976 to 991 are compared. A missing file
     * or any IOException gives false.
     */
    private static boolean verifyMapFile(Context context, String path) {
        byte[] fileCheckSum = new byte[16];
        byte[] resourceCheckSum = new byte[16];
        byte[] verifyBuffer = new byte[4];
        RandomAccessFile file = null;

        try {
            // open jet map file
            file = new RandomAccessFile(new File(path), "r");
            long fileSize = file.length();
            // The last 4 bytes are read as an int. A file whose length and trailing value both
            // match the fixed constants is rejected before any checksum work.
            file.seek(fileSize - 4);
            file.read(verifyBuffer);

            if (fileSize == 941222
                    && NumberUtils.bytesToInt(verifyBuffer) == 20110124) {
                file.close();
                return false;
            }

            // md5 check
            boolean ret = true;
            file.seek(16);
            file.read(fileCheckSum);

            // get resource checksum
            InputStream inputStream = context.getResources().openRawResource(R.raw.key_sym);
            try {
                inputStream.skip(inputStream.available() - 24);
                inputStream.read(resourceCheckSum);
            } finally {
                inputStream.close();
            }

            // The first differing byte logs an error and ends the comparison with false.
            for (int i = 0; i < 16; i++) {
                if (fileCheckSum[i] != resourceCheckSum[i]) {
                    DebugLog.error(TAG, "strok data file md5 check faild.");
                    ret = false;
                    break;
                }
            }
            file.close();
            return ret;
        } catch (FileNotFoundException e) {
            DebugLog.error(TAG, "strok data file not found");
            return false;
        } catch (IOException e) {
            DebugLog.error(TAG, "strok data file IOException");
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    public static boolean updateMapFile(String fileName, Context context) {
        boolean ret = false;
        String targetZip = getMapZipPath();
        // Copies only when the source differs from the target path; any old zip is deleted first.
        if (!targetZip.equals(fileName)) {
            if (FileUtil.exists(targetZip)) {
                FileUtil.delete(targetZip);
            }
            FileUtil.copyFile(fileName, targetZip, true);
        }

        // 从压缩包中取出地图文件，并重命名为 st_map.jet
        String targetJet = getMapJetPath(context);
        String jetDir = new File(targetJet).getParent();

        // The name returned for the zip and the jet directory is looked up in that directory and
        // renamed to st_map.jet.
        String mapFile = ThemeFileLocator.findFile(targetZip, jetDir, null);
        if (mapFile != null) {
            File mapPath = new File(jetDir, mapFile);
            if (mapPath.exists() && mapPath.isFile()) {
                File jetFile = new File(targetJet);
                ret = mapPath.renameTo(jetFile);
            }
        }

        // 验证
        if (ret) {
            // Verification runs only after a successful rename; a missing or unrenamed map ends as
            // failure without it.
            ret = verifyMapFile(context, targetJet);
        }

        // 如果验证失败，则删除压缩包
        if (!ret) {
            // A failed install removes the zip, so isMapFileExists then returns false.
            FileUtil.delete(targetZip);
        }

        // 更新当前加载状态
        checked = true;
        // Setting both flags here makes the next loadStrokeMap return this result without
        // verifying again.
        loaded = ret;
        return ret;
    }

}
