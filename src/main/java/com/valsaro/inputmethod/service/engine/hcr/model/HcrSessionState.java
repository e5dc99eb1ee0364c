package com.valsaro.inputmethod.service.engine.hcr.model;

import com.valsaro.common.pool.PoolItem;

import java.util.ArrayList;

/**
 * The spell shown while composing: the input string, the fixed (already parsed) part, the valid
 * part and the engine's parsed keys with their offsets into the spell.
 */
public final class HcrSessionState extends PoolItem {
    public int parsedLength;
    public int fixedLength;
    public int validLength;
    public int chosenLength;
    public char[] parsedKeys;
    public char[] offsets;
    public ArrayList<Byte> scores;
    public String spell;

    public HcrSessionState() {
        // Shares the reset with recycling so fresh and reused objects start identical; the spell
        // starts as an empty string, not null.
        onRecycle();
    }

    @Override
    public final void onRecycle() {
        this.parsedLength = 0;
        this.parsedKeys = null;
        this.offsets = null;
        this.chosenLength = 0;
        this.fixedLength = 0;
        this.validLength = 0;
        this.spell = "";
        this.scores = null;
    }
}
