package com.minebex.common.analyse;

import com.google.gson.Gson;

/**
 * Parses JSON text into maps, lists, strings, numbers and booleans; null when it is not JSON.
 */
final class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    static Object parse(String json) {
        try {
            return GSON.fromJson(json, Object.class);
        } catch (Exception e) {
            return null;
        }
    }
}
