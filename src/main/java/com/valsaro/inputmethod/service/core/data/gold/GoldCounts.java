/*
 * Holds two public int fields, both starting at zero.
 */
package com.valsaro.inputmethod.service.core.data.gold;

public final class GoldCounts {

    public int x;
    public int y;

    public GoldCounts() {
        super();
    }
}
