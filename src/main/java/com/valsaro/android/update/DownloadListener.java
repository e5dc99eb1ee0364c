package com.valsaro.android.update;

/**
 * 安装包下载进度；onDownloadComplete 的 1 表示成功
 */
public interface DownloadListener {
    void onDownloadStart();

    void onDownloadProgress(int progress);

    void onDownloadComplete(int result);
}
