/*
 * Detects MIUI once on Android 6.0 or later by running getprop for the MIUI version name, caches
 * the answer in two static flags, and, when supported, sets the MIUI dark status bar flag on the
 * activity's window by reflection.
 */
package com.valsaro.inputmethod.setting.view.base;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import com.valsaro.common.util.ShellUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 在 Android 6.0 及以上的 MIUI 系统上把状态栏设为深色模式。
 */
public final class StatusBarDarkModeHelper {
    public static boolean initialized;

    public static boolean darkModeSupported = false;


    /**
     * On the first call, API 23 and later, a non-empty first line from getprop marks support and
     * applies the flag. initialized is set either way, so on older APIs or non-MIUI devices later
     * calls do nothing.
     */
    public static void setStatusBarDarkMode(Activity activity) {
        if (initialized && darkModeSupported) {
            applyMiuiDarkFlag(activity);
        } else if (!initialized){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> list = ShellUtils.exec("getprop ro.miui.ui.version.name");
                if (list != null && list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                    darkModeSupported = true;
                    applyMiuiDarkFlag(activity);
                } else {
                    darkModeSupported = false;
                }
            }
            initialized = true;
        }

    }

    private static boolean applyMiuiDarkFlag(Activity activity) {
        if (activity != null) {
            Class<? extends Window> clazz = activity.getWindow().getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags(flag, flag) uses the flag as both value and mask, turning on only
                // that bit; reflection failures are printed and yield false, which the caller
                // ignores.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
