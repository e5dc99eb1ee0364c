/*
 * Two-method start/stop contract, which DownloadTaskService extends.
 */
package com.valsaro.inputmethod.service.assist.download.interfaces;

/**
 * 任务开启关闭接口
 */
public interface TaskLifecycle {

    void onStart();

    void onStop();
}
