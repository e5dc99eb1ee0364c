package com.valsaro.common.util.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a parameter value for a URL query (UTF-8 form encoding); null gives "".
 */
public final class ParamCodec {

    private ParamCodec() {
    }

    public static String encode(String name, String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
