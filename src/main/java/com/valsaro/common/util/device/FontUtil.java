/*
 * Loads typefaces from assets or from files and caches them by asset name or file path for the
 * life of the process. Both caches are created lazily and are read and written only while holding
 * LOCK, so concurrent callers asking for the same name load it once. Only the file cache can be
 * cleared.
 */
package com.valsaro.common.util.device;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 字体加载工具类。
 */
public final class FontUtil {

	private static HashMap<String, Typeface> assetCache;
	private static HashMap<String, Typeface> fileCache;
	/**
	 * A zero-length array used only as the monitor for both caches.
	 */
	private static final byte[] LOCK = new byte[0];

	public static Typeface loadFromAssets(Context context, String name) {
		Typeface typeface;
		synchronized (LOCK) {
			typeface = null;
			if (assetCache == null) {
				assetCache = new HashMap<String, Typeface>();
			} else {
				typeface = assetCache.get(name);
			}
			if (typeface != null) {
				return typeface;
			}
			// A failed load is tried once more; a second failure throws an unchecked
			// RuntimeException, so callers must expect it.
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), name);
				assetCache.put(name, typeface);
			} catch (Exception e) {
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), name);
					assetCache.put(name, typeface);
				} catch (Exception ex) {
					throw new RuntimeException(name + " can not load");
				}
			}
		}
		return typeface;
	}

	public static Typeface loadFromFile(String filePath) {
		Typeface typeface;
		// Empty paths and missing files return null without touching the cache.
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		synchronized (LOCK) {
			typeface = null;
			if (fileCache == null) {
				fileCache = new HashMap<String, Typeface>();
			} else {
				typeface = fileCache.get(filePath);
			}
			if (typeface != null) {
				return typeface;
			}
			try {
				typeface = Typeface.createFromFile(filePath);
				fileCache.put(filePath, typeface);
			} catch (Exception e) {
				try {
					typeface = Typeface.createFromFile(filePath);
					fileCache.put(filePath, typeface);
				} catch (Exception ex) {
					throw new RuntimeException(filePath + " can not load");
				}

			}
		}
		return typeface;
	}

	public static void clearFileCache() {
		synchronized (LOCK) {
			if (fileCache != null) {
				fileCache.clear();
			}
		}
	}

}
