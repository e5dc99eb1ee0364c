/*
 * Installs a theme archive into the faces directory, passes 7, the theme name, a path and the
 * result code to UpdateCallback, and returns the result code paired with the parsed ThemeInfo.
 * installTheme gives the file a .it extension and reads its info with ThemeInfo.loadFromArchive.
 * It rejects non-Android themes and out-of-range scales, compares versions with any stored archive
 * of the same id, then moves or copies the file to <themeId>.it. replaceOutdatedTheme clears that
 * name first, and isInsideDirectory confines target paths to the directory. extractThemeLayout
 * separately unpacks a layout into a temporary directory.
 */
package com.valsaro.inputmethod.service.config;

import android.text.TextUtils;
import android.util.Pair;

import com.valsaro.common.util.config.ThemeFileLocator;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.layout.data.SkinPaths;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class ThemeInstaller {

    // Result codes: 0 installed, 1 archive without readable info, 2 bad path,
    // 3 not an Android theme, 4 scale too high, 5 scale too low, 6 copy failed,
    // 7 a newer version is already installed, 255 rename failed.
    public static Pair<Integer, ThemeInfo> installTheme(String themeName,
            String themePath, String facePath, UpdateCallback callback) {

        // Code 2 also answers a null path and a name without a usable extension.
        int resultAction = 2;
        String newThemePath = null;
        if (themePath == null) {
            if (callback != null) {
                callback.onFileUpdate(7, themeName, themePath, resultAction);
            }
            return new Pair<Integer, ThemeInfo>(resultAction, null);
        }

        // The extension test ignores case. Otherwise everything from the first dot of the file
        // name on is replaced, so "skin.zip" becomes "skin.it".
        if (!themePath.toLowerCase(Locale.getDefault()).endsWith(".it")) {
            // The extension starts at the first dot after the last separator, so "/sd/skin.v2.zip"
            // becomes "/sd/skin.it". A name with no dot, or one starting with a dot such as
            // "/sd/.zip", fails the test and returns code 2.
            int sep = themePath.lastIndexOf(File.separator);
            int index = themePath.indexOf(".", sep + 1);
            if (index > sep + 1) {
                File f = new File(themePath);
                String newPath = themePath.substring(0, index) + ".it";
                if (!f.renameTo(new File(newPath))) {
                    resultAction = 255;
                    if (callback != null) {
                        callback.onFileUpdate(7, themeName, themePath, resultAction);
                    }
                    return new Pair<Integer, ThemeInfo>(resultAction, null);
                }
                themePath = newPath;
            } else {
                if (callback != null) {
                    callback.onFileUpdate(7, themeName, themePath, resultAction);
                }
                return new Pair<Integer, ThemeInfo>(resultAction, null);
            }
        }

        ThemeInfo info = ThemeInfo.loadFromArchive(themePath);
        if (info == null) {
            resultAction = 1;
        } else {
            if (!info.isAndroidPlatform()) {
                resultAction = 3;
            } else {
                int cat = info.getScaleCategory();
                if (cat == 1) {
                    resultAction = 4;
                } else if (cat == -1) {
                    resultAction = 5;
                } else {
                    // Every file in facePath is read as an archive, and the first whose themeId
                    // matches the new one, ignoring case, counts as installed; a new theme without
                    // an id matches nothing.
                    ThemeInfo installedInfo = null;
                    File themeDir = new File(facePath);
                    if (themeDir.exists()) {
                        File[] localThemeFiles = themeDir.listFiles();
                        if (localThemeFiles != null) {
                            for (int i = 0; i < localThemeFiles.length; i++) {
                                String localThemePath = facePath + File.separator + localThemeFiles[i].getName();
                                ThemeInfo localInfo = ThemeInfo.loadFromArchive(localThemePath);
                                if (localInfo != null) {
                                    if (info.themeId != null && info.themeId.equalsIgnoreCase(localInfo.themeId)) {
                                        installedInfo = localInfo;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Only a strictly newer stored version blocks the install; an equal or older
                    // one is replaced.
                    if (installedInfo != null && installedInfo.version > info.version) {
                        resultAction = 7;
                    } else {
                        String themeId = info.themeId;
                        String newThemeName = themeId + ".it";
                        // The target name comes from the theme id, not the incoming file name; an
                        // id whose path resolves outside facePath gives code 2.
                        String targetPath = facePath + File.separator + newThemeName;

                        if (!isInsideDirectory(facePath, targetPath)) {
                            resultAction = 2;
                        } else {
                            // Frees the target name first: an existing <themeId>.it that belongs
                            // to another id is moved to that id's name, and an unreadable or
                            // incomplete one is deleted.
                            replaceOutdatedTheme(facePath, themeId, ".it");
                            newThemePath = targetPath;

                            File oldFile = new File(themePath);
                            // A file whose parent matches SkinPaths.getThemeDirectory(), ignoring
                            // case, is moved by rename. If that rename fails, whatever sits at the
                            // target is deleted and the rename is tried once more; a second
                            // failure gives 255. Files elsewhere are copied, and a failed copy
                            // gives 6.
                            if (oldFile.getParent().equalsIgnoreCase(SkinPaths.getThemeDirectory())) {
                                if (!oldFile.renameTo(new File(newThemePath))) {
                                    new File(newThemePath).delete();
                                    if (!oldFile.renameTo(new File(newThemePath))) {
                                        resultAction = 255;
                                    } else {
                                        resultAction = 0;
                                    }
                                } else {
                                    resultAction = 0;
                                }
                            } else if (FileUtil.copyFile(themePath, newThemePath, true)) {
                                resultAction = 0;
                            } else {
                                resultAction = 6;
                            }
                        }
                    }
                }
            }
        }

        // After a successful rename nothing is left at themePath; otherwise the incoming archive
        // is deleted whether it was installed, rejected or failed. The early returns above leave
        // it in place.
        File tmpThemeFile = new File(themePath);
        FileUtil.delete(tmpThemeFile);

        if (callback != null) {
            // The callback gets the target path only once one was computed, and null for
            // rejections before that.
            callback.onFileUpdate(7, themeName, newThemePath, resultAction);
        }
        return new Pair<Integer, ThemeInfo>(resultAction, info);
    }

    /**
     * Works recursively. For id "a", if "a.it" holds a theme whose id is "b", it first clears
     * "b.it" the same way and then renames "a.it" to "b.it". It returns at once on an empty id, a
     * path outside the directory, a missing file, or a file whose id already matches.
     */
    private static void replaceOutdatedTheme(String path, String id, String ext) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String p = path + File.separator + id + ext;
        if (!isInsideDirectory(path, p)) {
            return;
        }

        File f = new File(p);
        if (!f.exists()) {
            return;
        }

        ThemeInfo info = ThemeInfo.loadFromArchive(p);
        if (info == null || info.isIncomplete()) {
            f.delete();
            return;
        } else if (id.equalsIgnoreCase(info.themeId)) {
            return;
        }

        String renamedPath = path + File.separator + info.themeId + ext;
        if (!isInsideDirectory(path, renamedPath)) {
            return;
        }
        replaceOutdatedTheme(path, info.themeId, ext);
        p = renamedPath;
        f.renameTo(new File(p));
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The added separator
     * keeps "/data/faces2/x.it" from passing for "/data/faces", and the length test rejects the
     * directory itself. A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDirectory(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Returns whether the file located by ThemeFileLocator was moved to <tempPath>/theme; the
     * optional move of theme/layout/<themeName> to <tempPath>/layout does not affect the result.
     */
    public static boolean extractThemeLayout(String tgz, String tempPath,
            String layoutDefFilename, String themeName) {

        String themeOutputPath = tempPath + File.separator + "theme";
        
        // Starts from an empty temp directory, and clears it again on failure so no partial output
        // remains.
        FileUtil.clearDirectory(tempPath);

        boolean result = false;
        String relativePath = ThemeFileLocator.findThemeFile(tgz, tempPath, layoutDefFilename);
        if (relativePath != null) {
            File f = new File(tempPath + File.separator + relativePath);
            if (f.exists() && f.renameTo(new File(themeOutputPath))) {
                if (themeName != null) {
                    File layoutFolder = new File(themeOutputPath + File.separator +
                            "layout" + File.separator + themeName);
                    String newName = tempPath + File.separator + "layout";
                    if (layoutFolder.exists()) {
                        layoutFolder.renameTo(new File(newName));
                    }
                }
                result = true;
            }
        }

        if (!result) {
            FileUtil.clearDirectory(tempPath);
        }

        return result;
    }
}
