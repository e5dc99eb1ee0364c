/*
 * Moves versioned files from source directories into one target directory, keeping at most one
 * installed file per key. Subclasses parse a file's version through getVersionInfo and react to
 * each install in onUpdateFile. versionMap records, for each key, the highest version installed so
 * far and its file name, and exists only in this instance's memory.
 */
package com.valsaro.inputmethod.service.assist.update;

import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.device.AppStorage;

import java.io.File;
import java.util.HashMap;

public abstract class FileSyncManager {
    private HashMap<String, VersionInfo> versionMap = new HashMap<>();

    public FileSyncManager() {
    }

    /**
     * Example: key k is recorded at 1.0 and an incoming file has 1.2, so the old target file is
     * deleted, the new one is copied and its source removed, then onUpdateFile runs and 1.2 is
     * recorded. An incoming 1.0 or lower is only deleted from the source. Files with no version
     * info are left in place.
     */
    public void updateFiles(String[] from, String to, String filesuffix) {
        for (final String fromDir : from) {
            String[] files = AppStorage.listFilesWithSuffix(fromDir, filesuffix);
            if (null == files) {
                continue;
            }
            for (String fileName : files) {
                VersionInfo info = getVersionInfo(fromDir + File.separator + fileName);
                if (null == info) {
                    continue;
                }
                switch (compareVersion(info)) {
                    case 0: { // 尚无已记录的版本
                        FileUtil.copyFile(fromDir + File.separator + fileName, to + File.separator + fileName, false);
                        FileUtil.deleteFile(fromDir + File.separator + fileName);
                        onUpdateFile(to, fileName, info.payload);
                        // The payload stored here is the file name, not the subclass payload, so a
                        // later newer version can find and delete this installed file.
                        versionMap.put(info.key, new VersionInfo(info.key, info.version, fileName));

                        break;
                    }
                    case 1: { // 已记录的版本较低
                        String oldFileName = versionMap.get(info.key).payload.toString();
                        FileUtil.deleteFile(to + File.separator + oldFileName);
                        FileUtil.copyFile(fromDir + File.separator + fileName, to + File.separator + fileName, false);
                        FileUtil.deleteFile(fromDir + File.separator + fileName);
                        onUpdateFile(to, fileName, info.payload);
                        versionMap.put(info.key, new VersionInfo(info.key, info.version, fileName));

                        break;
                    }
                    default: // 已记录的版本不低于新版本
                        FileUtil.deleteFile(fromDir + File.separator + fileName);
                        break;
                }
            }
        }
    }

    protected abstract VersionInfo getVersionInfo(String filePath);

    protected abstract void onUpdateFile(String root, String fileName, Object payload);

    /**
     * Returns 0 for a key not yet recorded, 1 when the incoming version is strictly higher, and 2
     * otherwise, so an equal version counts as not newer.
     */
    private int compareVersion(VersionInfo info) {
        if (null == versionMap.get(info.key)) {
            return 0;
        }
        if (versionMap.get(info.key).version < info.version) {
            return 1;
        }
        return 2;
    }

    /**
     * Value holder whose payload holds subclass data when it comes from getVersionInfo, but the
     * installed file name once it is stored in versionMap.
     */
    public final class VersionInfo {
        String key;
        float version;
        Object payload;

        public VersionInfo(String key, float version, Object payload) {
            this.key = key;
            this.version = version;
            this.payload = payload;
        }
    }
}
