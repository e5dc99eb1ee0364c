/*
 * Keeps one shared Gson, built on first use with HTML escaping turned off, and parses JSON through
 * it so that any failure yields null instead of throwing.
 */
package com.valsaro.common.util.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * 统一gson解析库，使得解析后的数据全部使用同一种gson，尽可能避免gson解析错误
 */
public final class GsonUtil {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        T t = null;
        try {
            try {
                t = getGson().fromJson(json, classOfT);
            } catch (IncompatibleClassChangeError e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return t;
    }
}
