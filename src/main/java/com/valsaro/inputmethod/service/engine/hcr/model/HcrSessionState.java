package com.valsaro.inputmethod.service.engine.hcr.model;

import com.valsaro.common.pool.PoolItem;

import java.util.ArrayList;

public final class HcrSessionState extends PoolItem {
    public int cursor;
    public int end;
    public char[] inputChars;
    public char[] outputChars;
    public ArrayList<Byte> scores;
    public int start;
    public String text;

    public HcrSessionState() {
        // Shares the reset with recycling so fresh and reused objects start identical; text starts
        // as an empty string, not null.
        onRecycle();
    }

    @Override
    public final void onRecycle() {
        this.cursor = 0;
        this.inputChars = null;
        this.outputChars = null;
        this.start = 0;
        this.end = 0;
        this.text = "";
        this.scores = null;
    }
}
