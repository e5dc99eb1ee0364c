/*
 * Classifies the device once into an integer code, using its manufacturer string or which vendor
 * system properties are present, and caches the code in a static field.
 */
package com.valsaro.inputmethod.setting.view.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class RomUtils {

    /**
     * -1 means not yet computed; every branch below stores a nonnegative code, so detection runs
     * only on the first call.
     */
    private static int romType = -1;

    public static int getRomType() {
        if (romType < 0) {
            final String MIUI = "Xiaomi";
            // The first match wins, so the order of checks matters; a device that matches none
            // gets 4.
            if (MIUI.equalsIgnoreCase(Build.MANUFACTURER))
                romType = 1;
            else if (hasSystemProperty("ro.build.version.opporom"))
                romType = 2;
            else if (hasSystemProperty("ro.build.version.emui"))
                romType = 7;
            else if (hasSystemProperty("ro.vivo.os.version"))
                romType = 5;
            else if (hasSystemProperty("ro.smartisan.version"))
                romType = 8;
            else
                romType = 4;
        }
        return romType;
    }

    /**
     * 判断是否存在某个系统属性
     * @param propertyName 系统属性名
     * @return True表示存在，否则表示不存在
     */
    private static boolean hasSystemProperty(String propertyName) {
        try {
            // SystemProperties is reached through reflection. Any failure, such as the class or
            // method being unavailable, counts as the property being absent.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", String.class);
            // A null or empty value also counts as absent.
            return !TextUtils.isEmpty((String) method.invoke(cls, propertyName));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
