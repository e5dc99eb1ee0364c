/*
 * Builds theme and user_define paths under the storage root from StoragePaths and lists the
 * accepted preview file names.
 */
package com.valsaro.inputmethod.service.layout.data;

import com.valsaro.common.storage.StoragePaths;

import java.io.File;

/**
 * 皮肤等相关目录，例如：theme，user_define等 。
 *
 */
public final class SkinPaths {
	public static String skinConvertDirectory = "skinConvert/it";
	
	public static final String[] previewFileNames = {"preview.png", "preview.jpg", "preview.jpeg", "preview.bmp", "preview.gif"};

	public static String getThemeDirectory() {
		return getSkinRoot() + File.separator + "theme";
	}

    public static String getUserDefineDirectory() {
		// Only this path ends with a separator.
		return getSkinRoot() + File.separator + "user_define" + File.separator;
	}
	
	private static String getSkinRoot() {
		// No separator is inserted before "skin", so the root path must already end with one.
		return StoragePaths.getRootPath() + "skin";
	}
}
