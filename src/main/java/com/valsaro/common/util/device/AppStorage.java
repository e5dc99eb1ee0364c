/*
 * Resolves the app's private files and data directories, with package-name fallbacks when the
 * context reports no files directory, and lists a directory's entries filtered by name suffix.
 */
package com.valsaro.common.util.device;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 输入法应用存储工具类。
 */
public final class AppStorage {

	/**
	 * 获取应用的files目录。
	 */
	public static String getFilesDirPath(Context context) {
		if (context.getFilesDir() != null) {
			return context.getFilesDir().getAbsolutePath();
		}
		return "/data/data/" + context.getPackageName() + "/files";
	}

	public static String[] listFilesWithSuffix(String dirPath, final String suffix) {
		File fileAccessor = new File(dirPath);
		// A missing directory returns null; a null or empty suffix accepts every name.
		if (fileAccessor.exists()) {
			return fileAccessor.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					if (TextUtils.isEmpty(suffix)) {
						return true;
					}
					if (filename.endsWith(suffix)) {
						return true;
					}
					return false;
				}

			});
		}
		return null;
	}

	/**
	 * 获取应用的data目录。
	 */
	public static String getDataDirPath(Context context) {
		File filesDir;
		if (context == null) {
			return null;
		}
		filesDir = context.getFilesDir();
		if (filesDir != null) {
			// The data directory is the parent of files, e.g. /data/data/pkg/files gives
			// /data/data/pkg.
			return filesDir.getParent();
		} else {
			return "/data/data/" + context.getPackageName() + "/";
		}
	}
}
