package com.valsaro.android.update.util;

/**
 * 时间判断
 */
public class UIUtils {

    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    /**
     * @return time 是否在最近一天之内（不晚于现在、不早于 24 小时前）
     */
    public static boolean isOneDay(long time) {
        long passed = System.currentTimeMillis() - time;
        return passed >= 0 && passed < ONE_DAY;
    }
}
