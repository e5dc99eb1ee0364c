package com.valsaro.common.parser.model;

/**
 * Values are distinct bits: DEFAULT is 1 and STRICT is 2.
 */
public final class Mode {
    /** Use the entry of the first path that has it. */
    public static final int DEFAULT = 1;

    /** Merge the entries of all paths. */
    public static final int STRICT = 1 << 1;

    private static final int[] VALUES = new int[]{DEFAULT, STRICT};

    protected Mode(){}
}
