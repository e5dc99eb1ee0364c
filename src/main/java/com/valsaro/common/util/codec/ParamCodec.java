package com.valsaro.common.util.codec;

import android.net.Uri;

/**
 * Values put into URL query parameters.
 */
public final class ParamCodec {

    /**
     * @return value encoded for the query parameter name (null is sent as an empty value)
     */
    public static String encode(String name, String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
