/*
 * Shares one lazily built Gson that writes null fields and leaves HTML characters unescaped, and
 * uses it for parsing. One parse variant throws on failure; the other returns null after reporting
 * type errors to Bugly. Serialization uses a fresh default Gson instead.
 */
package com.valsaro.minebex.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;

public final class GsonUtils {
    private static Gson gson;

    public static Gson getGson() {
        if(gson == null) {
            gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        }
        return gson;
    }

    //safe 方法，一定不会抛异常，同时捕捉所有异常和错误，由于本身能够处理的方法已经处理了，所以不必输出日志信息
    public static <T> T fromJsonSafe(String json, Class<T> clazz) {
        // The outer catch of Throwable absorbs anything the inner handlers miss, including
        // failures while reporting, so the only outcomes are the parsed value or null.
        try {
            try {
                return getGson().fromJson(json, clazz);

            } catch (IncompatibleClassChangeError e) { //类型异常
                e.printStackTrace();
                //上报bugly
                StringBuilder info = new StringBuilder();
                info.append("clazzName:");
                info.append(clazz.getSimpleName());
                info.append("; json:");
                info.append(json);
                // The report carries the target class name and the raw JSON, so the mismatch can
                // be reproduced.
                CrashReport.postCatchedException(new IncompatibleClassChangeError(info.toString()));

            } catch (JsonParseException e) { //json异常
                e.printStackTrace();

            }
        } catch (Throwable t) {

        }

        return null;
    }

    public static <T> T fromJson(String json, Type type) {
        return getGson().fromJson(json, type);
    }

    public static String toJson(Object obj)  {

        // A default Gson, unlike the shared one, omits null fields and escapes HTML characters.
        // The output of toJson therefore differs from what getGson would produce.
        return new Gson().toJson(obj);

    }

    public static <T> T fromJson(String json, Class<T> cls) {

        return getGson().fromJson(json, cls);
    }

}
