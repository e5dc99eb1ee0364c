/*
 * Tests whether flags share any set bit with mask; a zero mask gives false.
 */
package com.valsaro.inputmethod.input.controller;

public final class BitFlags {
    public static boolean hasFlag(int flags, int mask) {
        return (flags & mask) != 0;
    }
}
