package com.valsaro.inputmethod.service.assist.download.interfaces;

import android.os.Bundle;

import com.valsaro.inputmethod.service.assist.download.DownloadTaskDispatcher;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;

import java.util.List;

/**
 * 下载文件统一入口
 */
public interface DownloadTaskService extends TaskLifecycle {

    /**
     * 获取下载相关信息
     */
    List<DownloadTaskInfo> getTasks(int scenesType);

    /**
     * 开始任务
     */
    void startTask(int outTimeSec, DownloadTaskDispatcher call);

    /**
     * 添加下载任务信息
     *
     * @param scenesType 预设信息标律
     * @param key        文件所属类型
     * @param url        下载地址
     * @param savePath   本地存储路径
     * @param text       附加文字信息
     */
    void addTask(int scenesType, String key, String url, String savePath, String text);

    /**
     * 添加下载任务信息
     *
     * @param scenesType 预设信息标律
     * @param key        文件所属类型
     * @param url        下载地址
     * @param savePath   本地存储路径
     * @param text       附加文字信息
     * @param extra      扩展信息
     */
    void addTaskWithExtras(int scenesType, String key, String url, String savePath, String text, Bundle extra, int pluginResId);

    /**
     * 添加下载状态监听
     *
     * @param call 回调接口
     */
    void addListener(TaskListener call);

    /**
     * 取消下载任务
     *
     * @param call 任务回调接口
     */
    void cancelTask(DownloadTaskDispatcher call);

    /**
     * 删除下载任务记录
     *
     * @param key 文件类型
     */
    void removeTask(String key);

    /**
     * 清除所有缓存任务信息
     */
    void clearTasks();


}
