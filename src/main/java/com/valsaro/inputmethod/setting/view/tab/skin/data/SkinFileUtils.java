package com.valsaro.inputmethod.setting.view.tab.skin.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valsaro.common.storage.StoragePaths;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinTypeMasks;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.SkinIniEditor;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Builds image paths and file listings for skins. Every type word passed in needs nonzero group
 * and category bits, or SkinTypeMasks throws InvalidParameterException.
 */
public class SkinFileUtils {
    private static final String TAG = "a";

    /**
     * Resolved once at class load from external storage, so a later change of storage location is
     * not picked up.
     */
    public static final String SKIN_ROOT_DIR = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/iFlyIME/skin");

    /**
     * 皮肤资源根目录 theme
     */
    public static final String THEME_DIR = (SKIN_ROOT_DIR + "/theme/");

    /**
     * 获取 皮肤IMAGE 的path
     */
    public static String loadSkinImagePath(SkinInfo skinInfo) {
        if (skinInfo == null) {
            return null;
        }
        String imgPath = skinInfo.getDescription();
        String mBitmap = null;

        if (imgPath != null) {
            int nWord = skinInfo.getPriority();
            // 校验类型组，非法时抛出 InvalidParameterException
            SkinTypeMasks.isNetworkGroup(nWord);
            // 默认皮肤
            if (SkinTypeMasks.isCustomKind(nWord)) {
                // Custom kinds (codes 21, 22) resolve to an asset URL, but packages ending .it,
                // .il or .is get no image and stay null.
                if (!imgPath.endsWith(".it") && !imgPath.endsWith(".il") && !imgPath.endsWith(".is")) {
                    mBitmap = "file:///android_asset/" + imgPath;
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(TAG, "get mBitmap from asset ini| mBitmap = " + mBitmap);
                    }
                }
            }
            // 用户自定义皮肤
            else if (SkinTypeMasks.hasFlag10(nWord) && SkinTypeMasks.getTypeCode(nWord) == 19) {
                mBitmap = SkinIniEditor.getSkinPath(imgPath);
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, "get mBitmap from useDeifined| mBitmap = " + mBitmap);
                }
            }
        }
        return mBitmap;
    }

    /**
     * 拼写路径
     */
    public static String joinPaths(String... paths) {
        // Null entries are skipped, but whether a separator follows depends on position: ("a",
        // null) gives "a/" and (null, "b") gives "b". No arguments give null.
        int rank = paths.length;
        if (rank == 0) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < rank; i++) {
            if (paths[i] == null) {
                continue;
            }
            result.append(paths[i]);
            if (i != rank - 1) {
                result.append(File.separator);
            }
        }
        return result.toString();
    }

    /**
     * 遍历文件夹筛选 文件
     */
    public static String[] listSkinFiles(Context context, String dirPath, final String fileSuffix, int operaStatus) {
        String[] result = null;
        // Asset and internal-storage listings ignore fileSuffix. A null result means the directory
        // is missing or the asset listing failed.
        if (SkinTypeMasks.isCustomKind(operaStatus)) {
            try {
                result = context.getAssets().list(dirPath);
            } catch (IOException e) {
                return null;
            }
        } else if (SkinTypeMasks.hasFlag10(operaStatus) && SkinTypeMasks.getTypeCode(operaStatus) == 23) {
            File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + dirPath);
            if (file.exists()) {
                result = file.list();
            }
        } else {
            // Root path and dirPath are joined without a separator. An empty suffix accepts every
            // name.
            File file = new File(StoragePaths.getRootPath() + dirPath);
            if (file.exists()) {
                result = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (TextUtils.isEmpty(fileSuffix)) {
                            return true;
                        }
                        if (filename.endsWith(fileSuffix)) {
                            return true;
                        }
                        return false;
                    }

                });
            }
        }
        return result;
    }

}
