package com.valsaro.inputmethod.setting.view.tab.skin.data.type;

import com.valsaro.inputmethod.setting.StoragePaths;

import java.io.File;

public final class SkinDirs {

    /**
     * 皮肤文件夹
     */
    public static final String SKIN_SUBDIR = StoragePaths.BASE_DIR + "skin";
    /**
     * Built by plain concatenation onto BASE_DIR, which must end with a separator. This variant
     * adds a trailing one so file names can be appended directly.
     */
    public static final String SKIN_DIR_WITH_SEP = SKIN_SUBDIR + File.separator;

    /**
     * 图片缓存文件夹
     */
    public static final String IMAGE_CACHE_DIR = StoragePaths.BASE_DIR
            + "imagecache" + File.separator;

    public static final String[] PREVIEW_NAMES = new String[]{"preview.png", "preview.jpg",
            "preview.jpeg", "preview.bmp", "preview.gif"};

}
