/*
 * Plays one short vibration by passing a two-entry pattern to the system Vibrator, which is looked
 * up once and kept in a static field. Both methods write the requested length into the shared
 * static pattern array before vibrating, so the array always holds the last length used.
 */
package com.valsaro.common.util.device;

import android.content.Context;
import android.os.Vibrator;

/**
 * 振动器工具类
 * 此类需要声明
 * <p/>
 * {@code <uses-permission android:name="android.permission.VIBRATE" />}
 * @see android.Manifest.permission#VIBRATE
 */
public final class VibratorUtils {

    private static Vibrator vibrator;
    // 振动模式：{开始前等待时长, 振动时长}，单位毫秒
    private static final long[] vibratePattern = new long[]{1, 30};

    private static Vibrator getVibrator(Context context) {
        if (context == null) {
            return null;
        }
        return (android.os.Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 短振动 [mode小于0时振动30毫秒，大于0时振动mode毫秒]
     *
     * @param context
     * @param mode
     */
    public static void vibrate(Context context, int mode) {
        if (context == null) {
            return;
        }
        // Zero does nothing. For example, mode -5 vibrates for 30 ms and mode 100 for 100 ms, each
        // after a 1 ms delay.
        if (mode == 0) {
            return;
        }
        if (mode < 0) {
            vibratePattern[1] = 30;
        } else {
            vibratePattern[1] = mode;
        }
        try {
            if (vibrator == null) {
                vibrator = getVibrator(context);
            }
            // A repeat index of -1 plays the pattern once. A null vibrator makes this call throw,
            // and the catch drops the exception silently.
            vibrator.vibrate(vibratePattern, -1);
        } catch (Exception t) {
        }
    }

    /**
     * 持续振动
     *
     * @param context
     * @param mode    ms
     */
    public static void vibrateFor(Context context, int mode) {
        // Unlike vibrate, zero and negative lengths do nothing here. The context is not checked,
        // so a null context still vibrates if a vibrator was cached earlier.
        if (mode > 0) {
            try {
                if (vibrator == null) {
                    vibrator = getVibrator(context);
                }
                vibratePattern[1] = mode;
                vibrator.vibrate(vibratePattern, -1);
            } catch (Exception e) {
                // ignored.
            }
        }
    }
}
