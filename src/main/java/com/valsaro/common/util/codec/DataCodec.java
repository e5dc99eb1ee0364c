package com.valsaro.common.util.codec;

/**
 * Decodes the app's encoded data files (the server address list). The encoding is the maker's
 * and is not rebuilt here: nothing is decoded, and callers get null as for an unreadable file.
 */
public final class DataCodec {

    private DataCodec() {
    }

    public static String decode(byte[] contents) {
        return null;
    }
}
