/*
 * Treats status values 4, 7 and 8 as failed downloads and every other value as not failed.
 */
package com.valsaro.inputmethod.service.assist.download;

/**
 * 下载状态解释类，里面有静态方法可以判断TaskStatus
 */
public final class TaskStatus {

    /**
     * 下载任务失败
     *
     * @param status task的status
     */
    public static boolean isErrorStatus(int status) {
        return (status == 4 || status == 7
                || status == 8);
    }
}
