package com.valsaro.inputmethod.setting.view.tab.skin.data.type;

import java.security.InvalidParameterException;

/**
 * Decodes a type word: bits 0xF00 are the group, 0x0F0 the category, and 0x0FF the code, which
 * includes the category. For example, 280 is 0x118: group 0x100, code 0x18. Each getter throws
 * when its bits are zero.
 */
public final class SkinTypeMasks {

    public static int getTypeGroup(int source) {
        int result = source & 0xF00;
        requireNonZero(result);
        return result;
    }

    public static int getTypeCode(int source) {
        int result = source & 0x0FF;
        requireNonZero(result);
        return result;
    }

    public static boolean isNetworkGroup(int source) {
        return (getTypeGroup(source) & 0xF00) == 0x100;
    }

    public static boolean hasFlag10(int source) {
        return (getCategory(source) & 0x10) == 0x10;
    }

    public static boolean isCustomKind(int source) {
        if (hasFlag10(source)) {
            int code = getTypeCode(source);
            return code == 21 || code == 22;
        }
        return false;
    }

    public static boolean isPlainKind(int source) {
        if (hasFlag10(source)) {
            int code = getTypeCode(source);
            return code == 18 || code == 17;
        }
        return false;
    }

    public static boolean isSpecialKind(int source) {
        return hasFlag10(source) && getTypeCode(source) == 20;
    }

    private static int getCategory(int source) {
        int result = source & 0x0F0;
        requireNonZero(result);
        return result;
    }

    private static void requireNonZero(int result) {
        if (result == 0) {
            throw new InvalidParameterException();
        }
    }

}
