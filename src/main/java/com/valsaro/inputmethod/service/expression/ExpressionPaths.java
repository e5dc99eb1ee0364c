/*
 * Builds the folder paths for expressions and for downloaded packs under the storage root. Each
 * path ends in a file separator and is recomputed on every call.
 */
package com.valsaro.inputmethod.service.expression;

import com.valsaro.common.storage.StoragePaths;

import java.io.File;

public final class ExpressionPaths {
	//表情的存放路径
	public static String expressionDir() {
		return StoragePaths.getRootPath() + "expression" + File.separator;
	}

	//下载的表情包的存放路径
	public static String downloadDir() {
		return StoragePaths.getRootPath() + "expression_download" + File.separator;
	}
}
