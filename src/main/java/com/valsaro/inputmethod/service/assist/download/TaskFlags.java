/*
 * Defines bit tests on a task's flags for the waiting and stopped states, and for two error kinds
 * held under the 0xf40000 mask.
 */
package com.valsaro.inputmethod.service.assist.download;

/**
 * 下载Task的高层逻辑相关的flag
 */
public final class TaskFlags {

    public static final int FLAG_WAITING = 1 << 5;

    public static final int FLAG_STOPPED = 1 << 6;

    public static boolean isWaiting(int flags) {
        return (flags & FLAG_WAITING) == FLAG_WAITING;
    }

    public static boolean isStopped(int flags) {
        return (flags & FLAG_STOPPED) == FLAG_STOPPED;
    }

    public static boolean isWaitingOnly(int flags) {
        // True for flags 32, but false for 96, where the stopped bit is also set.
        return isWaiting(flags) && !isStopped(flags);
    }

    private static final int FLAG_RETRYABLE = 1 << 18;
    private static final int FLAG_PERMANENT_ERROR = 9 << 18;

    // 以 0xf40000 掩码取出的位与目标值完全相等时才成立
    public static boolean isRetryable(int flags) {
        // Requires bit 18 alone under the mask: 0x40000 passes, while 0x240000, the
        // permanent-error value, fails.
        return (flags & 0xf40000) == FLAG_RETRYABLE;
    }

    public static boolean isPermanentError(int flags) {
        return (flags & 0xf40000) == FLAG_PERMANENT_ERROR;
    }
}
