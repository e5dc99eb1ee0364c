package com.valsaro.android.update.util;

import android.support.v4.content.FileProvider;

/**
 * 交给安装器的安装包地址（authority 为 包名.download_file_provider），与应用其它的 FileProvider 分开声明
 */
public class DownloadFileProvider extends FileProvider {
}
