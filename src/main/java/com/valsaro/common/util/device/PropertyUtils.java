/*
 * Reads and writes string values in the system-wide Settings.System table through the context's
 * content resolver. Names, values and failures are logged only when debug logging is enabled.
 */
package com.valsaro.common.util.device;

import android.content.Context;
import android.provider.Settings;

import com.valsaro.common.util.log.DebugLog;

/**
 * 用于读写系统设置(Settings.System)中的属性
 * 
 */
public final class PropertyUtils {

    public static final String getSystemProperty(Context context,
            String propName) {

        if (DebugLog.isEnabled()) {
            DebugLog.debug("PropertyUtils", "getProperty name = " + propName);
        }

        try {
            // Returns null when the name is absent but an empty string when the read throws, so
            // callers must treat both as no value.
            String value = Settings.System.getString(context.getContentResolver(), propName);

            if (DebugLog.isEnabled()) {
                DebugLog.debug("PropertyUtils", "value = " + value);
            }
            return value;
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("PropertyUtils", "Exception " + e.getMessage());
            }
            return "";
        }
    }

    public static final void setSystemProperty(Context context, String name, String value) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("PropertyUtils", "getProperty name = " + name);
        }
        try {
            // Any exception from the write is only logged, so callers get no signal that the value
            // was not stored.
            Settings.System.putString(context.getContentResolver(), name, value);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("PropertyUtils", "Exception " + e.getMessage());
            }
        }
    }
}
