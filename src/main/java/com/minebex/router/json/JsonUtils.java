/*
 * Converts between JSON and objects with Gson. Parsing and writing use different settings.
 */
package com.minebex.router.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class JsonUtils {

    private static Gson gson;

    /**
     * 将json字符串转化成对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Built on first use and reused. It writes nulls and does not escape HTML characters.
        if (gson == null) {
            gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        }
        return gson.fromJson(json, clazz);
    }

    /**
     * 将对象转化成json字符串
     */
    public static String toJson(Object obj) {
        // A new default Gson on each call, so its output escapes HTML characters and omits null
        // fields, unlike the parser's settings.
        return new Gson().toJson(obj);
    }
}
