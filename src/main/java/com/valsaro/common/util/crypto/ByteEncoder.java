package com.valsaro.common.util.crypto;

import android.util.Base64;

/**
 * Turns cipher bytes into text (Base64, one line).
 */
final class ByteEncoder {

    private ByteEncoder() {
    }

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
