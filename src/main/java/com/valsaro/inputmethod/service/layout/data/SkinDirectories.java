/*
 * Builds absolute paths for the skin root and its theme and layout subfolders inside the app's
 * private files directory. Each method falls back to a path built from the package name when
 * getFilesDir returns null.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.content.Context;

import java.io.File;

/**
 * 获得皮肤各种路径的容器
 */
public final class SkinDirectories {
	
	/**
	 * 获得皮肤的主题directory
	 */
	public static String getThemeDirectory(Context context) {
		File filesDir = context.getFilesDir();
		if (filesDir == null) {
			filesDir = new File("data/data/" + context.getPackageName() + "/files");
		}
		// The result has no trailing separator, for example <files>/skin/theme.
		return filesDir.getAbsolutePath() + File.separator + "skin" + File.separator + "theme";
	}
	
	/**
	 * 获得皮肤的入口目录
	 */
	public static String getSkinDirectory(Context context) {
		File filesDir = context.getFilesDir();
		if (filesDir == null) {
			filesDir = new File("data/data/" + context.getPackageName() + "/files");
		}
		return filesDir.getAbsolutePath() + File.separator + "skin";
	}
	
	/**
	 * 获得皮肤的layout的directory
	 */
	public static String getLayoutDirectory(Context context) {
		File filesDir = context.getFilesDir();
		if (filesDir == null) {
			filesDir = new File("data/data/" + context.getPackageName() + "/files");
		}
		return filesDir.getAbsolutePath() + File.separator + "skin" + File.separator + "layout";
	}

}
