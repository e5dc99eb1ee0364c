/*
 * Packs and tests mode codes with layout in bits 0-3, method in bits 4-7 and panel in bits 8-11. A
 * non-zero panel drops method and layout. No input is masked, so each value must fit in four bits.
 */
package com.valsaro.inputmethod.input.mode;

public final class ModeCodec {
    public static int packMode(final int method, final int layout, final int panelMode) {
        if (panelMode == 0) {
            return method << 4 | panelMode << 8 | layout << 0;
        }
        return panelMode << 8;
    }

    public static boolean isValidMode(final int modeCode) {
        return (modeCode >> 8 & 0xF) == 0x0 && ModeUtil.isBasicMode(modeCode >> 4 & 0xF);
    }

    public static boolean hasNoSubMode(final int modeCode) {
        return (modeCode & 0xF00) == 0x0;
    }
}
