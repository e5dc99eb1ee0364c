package com.valsaro.minebex.autodata;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tracking data registered per screen, for views that carry none of their own.
 */
public final class NeZhaDataCache {

    private static final NeZhaDataCache INSTANCE = new NeZhaDataCache();

    public final Map<Context, JsonObject> dataMap = new WeakHashMap<>();

    public static NeZhaDataCache getInstance() {
        return INSTANCE;
    }
}
