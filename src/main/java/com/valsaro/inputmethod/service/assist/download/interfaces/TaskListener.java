package com.valsaro.inputmethod.service.assist.download.interfaces;

import android.app.Dialog;

import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;

/**
 * 下载任务监听
 */
public interface TaskListener {

    /**
     * 任务开始信息回调
     */
    void onStart();

    /**
     * 任务进度信息回调
     *
     * @param key     文件类型
     * @param compDst 已经完成情況
     * @param total   总大小
     */
    void onProgress(String key, boolean status, long compDst, long total);

    /**
     * 任务完成回调
     *
     * @param key 文件类型
     * @param bt  是否成功
     */
    void onFinished(String key, boolean bt);

    /**
     * 任务发生错误
     */
    void onError(String errorMessage);

    /**
     * 需要显示对话框
     *
     * @param dialog 对话框
     */
    void showDialog(Dialog dialog);

    /**
     * 任务及其状态变化
     *
     * @param info 任务信息
     */
    void onTaskChanged(DownloadTaskInfo info);
}
