package com.valsaro.inputmethod.service.engine.timing;

import android.os.SystemClock;

/**
 * Marks when the last input reached the decoder, so decode time can be measured from it.
 */
public final class DecodeTimeUtil {
    private static volatile long inputTime;

    private DecodeTimeUtil() {
    }

    public static void markInputTime() {
        inputTime = SystemClock.uptimeMillis();
    }
}
