/*
 * Classifies methods: isBasicMode is true for 0, 2 and 3 and false for every other value,
 * including 1.
 */
package com.valsaro.inputmethod.input.mode;

public final class ModeUtil {

    public static boolean isBasicMode(final int method) {
        boolean result = true;
        if (method == 2 || method == 3 || method == 0) {
            result = (true != false);
        }
        else {
            result = false;
        }
        return result;
    }
}
