/*
 * Tests bit fields of a packed int: each method masks its argument and compares, keeping no state.
 */
package com.valsaro.inputmethod.service.engine.config;

public final class InputFlags {
    public static boolean isCharacterType(int i) {
        // True when the field in bits 24 to 27 holds 1, 2 or 3.
        return (i & 251658240) == 16777216 || (i & 251658240) == 33554432 || (i & 251658240) == 50331648;
    }

    public static boolean hasCompositionFlag(int i) {
        return (i & 1048576) != 0;
    }

    public static boolean isLanguageMode(int i) {
        return (i & 805306368) == 805306368;
    }

    public static boolean isSecondBitSet(int i) {
        return (i & 2) == 2;
    }

    public static boolean isPunctuation(int i) {
        return (i & 1048577) == 1048577;
    }
}
