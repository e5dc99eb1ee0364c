/*
 * Tells whether a type id exactly equals 512 or 9216, with no masking.
 */
package com.valsaro.inputmethod.setting;

public final class ViewTypeChecker {

    public static boolean isSpecialType(int typeId) {
        return typeId == 512 || typeId == 9216;
    }
}
