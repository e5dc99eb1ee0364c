/*
 * Adapts the generic file-sync base to theme archives. updateFiles lists files with a given suffix
 * in each source directory and installs each one into the destination directory through
 * ThemeInstaller. For each successful install it calls onUpdateFile, which hands the ThemeInfo and
 * the new path to the owning LocalSkinTask through addSkin, so the listener hears about it.
 * getVersionInfo reads the theme id and version straight from an archive.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.loader;

import android.util.Pair;

import com.valsaro.common.util.device.AppStorage;
import com.valsaro.inputmethod.service.assist.update.FileSyncManager;
import com.valsaro.inputmethod.service.config.ThemeInfo;
import com.valsaro.inputmethod.service.config.ThemeInstaller;
import com.valsaro.inputmethod.setting.view.tab.skin.task.LocalSkinTask;

import java.io.File;

public final class SkinLoader extends FileSyncManager {

    private ThemeInstaller fileLoader;

    private LocalSkinTask skinTask;

    public SkinLoader(LocalSkinTask skinTask) {
        this.skinTask = skinTask;
        this.fileLoader = new ThemeInstaller();
    }

    /**
     * Returns null when the archive yields no ThemeInfo; otherwise the full ThemeInfo rides along
     * as the model object.
     */
    @Override
    public final VersionInfo getVersionInfo(String filePath) {
        VersionInfo versionInfo = null;
        ThemeInfo themeInfo = ThemeInfo.loadFromArchive(filePath);
        if (themeInfo != null) {
            versionInfo = new VersionInfo(themeInfo.themeId, themeInfo.version, themeInfo);
        }
        return versionInfo;
    }

    @Override
    public final void onUpdateFile(String destPath, String fileName, Object model) {
        // The cast relies on updateFiles passing a ThemeInfo as the model; any other type throws
        // ClassCastException.
        ThemeInfo themeInfo = (ThemeInfo) model;
        String filePath = destPath + File.separator + fileName;
        skinTask.addSkin(themeInfo, filePath);
    }

    @Override
    public final void updateFiles(String[] sourceDirs, String desDir, String typeFix) {
        for (String sourceDir : sourceDirs) {
            String[] localFileNames = AppStorage.listFilesWithSuffix(sourceDir, typeFix);
            // A null or empty listing skips that directory; the remaining directories are still
            // scanned.
            if (localFileNames != null && localFileNames.length > 0) {
                for (String localFileName : localFileNames) {
                    String filePath = sourceDir + File.separator + localFileName;
                    Pair<Integer, ThemeInfo> pair = fileLoader.installTheme(null, filePath, desDir, null);
                    Integer result = pair.first;
                    // A result of 0 with non-null theme info counts as success; the name passed on
                    // comes from the theme id, so id "blue" gives desDir/blue.it.
                    if (result == 0 && pair.second != null) {
                        String name = pair.second.themeId + ".it";
                        onUpdateFile(desDir, name, pair.second);
                    }
                }
            }
        }
    }
}
