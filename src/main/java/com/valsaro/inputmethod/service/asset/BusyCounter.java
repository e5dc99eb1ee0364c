/*
 * Process-wide counter of work in progress. acquire and release raise and lower a shared count
 * under one lock, and isBusy reports true while the count stays above zero.
 */
package com.valsaro.inputmethod.service.asset;

/**
 * @brief 繁忙标识类
 */
public final class BusyCounter {

    private static byte[] lock = new byte[1];
    private static volatile long count = 0;

    /**
     * @brief 计数加一
     */
    public static void acquire() {
        synchronized (lock) {
            ++count;
        }
    }

    /**
     * @brief 计数减一
     */
    public static void release() {
        synchronized (lock) {
            --count;
        }
    }

    /**
     * @brief 当前是否繁忙
     * @return 是否繁忙
     */
    public static boolean isBusy() {
        synchronized (lock) {
            return count > 0;
        }

    }
}
