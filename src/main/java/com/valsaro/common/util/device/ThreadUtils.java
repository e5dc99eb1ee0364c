/*
 * Tells whether the calling thread is the one running the main Looper, by comparing thread IDs.
 */
package com.valsaro.common.util.device;

import android.os.Looper;

/**
 * 线程相关的工具类
 *
 */
public final class ThreadUtils {
    /**
     * 判断当前正在运行的线程是否为UI线程
     *
     * @return true为UI线程，false否则
     */
    public static boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThraed = mainLooper.getThread();
        Thread currentThread = Thread.currentThread();
        return currentThread.getId() == mainThraed.getId();
    }
}
