package com.valsaro.minebex.analyse;

/**
 * A position shared by reference between a list and its listener.
 */
public final class MyInteger {

    public int v;

    public MyInteger(int v) {
        this.v = v;
    }

    public void set(int v) {
        this.v = v;
    }
}
