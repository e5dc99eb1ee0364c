/*
 * Reads the system volume of the stream that key sounds follow, music when a wired headset is
 * plugged in and ring otherwise, to silence or scale the keyboard's own key-sound volume.
 */
package com.valsaro.inputmethod.session.volume;

import android.content.Context;
import android.media.AudioManager;

import com.valsaro.common.util.log.DebugLog;

/**
 * 按键音量设置工具类(规避手机系统音量为0或者最小值的情况)
 */

public final class VolumeUtil {
    public static boolean isSilent(Context context) {
        // Stays 0 if any step throws, so a failure is reported as silent.
        int currentVolume = 0;
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int channel = audio.isWiredHeadsetOn() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_RING;
            currentVolume = audio.getStreamVolume(channel);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("VolumeAdjustUtil", "Exception : ", e);
            }
        }
        return currentVolume == 0;
    }

    /**
     * 根据手机当前音量动态调整输入法按键音强度(规避用户手机设置完全静音，但是输入法设置了按键音强度，造成声音冲突)
     * 保证用户手机设置0音量的时候，依然不会有按键音出现
     */
    public static float adjustVolume(Context context, float settingVolume) {
        // This lookup sits outside the try, so its exceptions reach the caller.
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int channel = audio.isWiredHeadsetOn() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_RING;
        // Holds a fraction of the maximum volume; it stays 0 when the read throws, which forces a
        // 0 result below.
        float currentVolume = 0;
        try {
            int index = audio.getStreamVolume(channel);
            int max = audio.getStreamMaxVolume(channel);
            currentVolume = index / (float) max;
        } catch (Exception e) {

        }

        if (DebugLog.isEnabled()) {
            DebugLog.info("VolumeAdjustUtil",
                    "setting volume : " + settingVolume + ", system volume : " + currentVolume);
        }

        // If either the keyboard setting or the system volume is zero, key sounds are muted
        // entirely.
        if (settingVolume == 0F || currentVolume == 0F) {
            return 0F;
        }

        // Otherwise the two are averaged: a setting of 0.8 with system volume 7 of 15 (about
        // 0.467) gives 0.4 + 0.233, about 0.633.
        float real = settingVolume * 0.5f + currentVolume * 0.5f;
        return real;
    }
}
