package com.valsaro.inputmethod.service.assist.download.interfaces;

import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;

/**
 * 任务事件监听器
 *
 */
public interface TaskEventListener {
    /**
     * 任务被加入回调
     *
     * @param info 任务信息
     */
    void onAdded(DownloadTaskInfo info);

    /**
     * 任务更新回调
     *
     * @param info 任务信息
     */
    void onUpdated(DownloadTaskInfo info);

    /**
     * 任务暂停回调
     *
     * @param info 任务信息
     */
    void onPaused(DownloadTaskInfo info);

    /**
     * 任务完成回调
     *
     * @param info 任务信息
     */
    void onCompleted(DownloadTaskInfo info);
}
