package com.valsaro.android.net;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class UrlUtils {
    private static volatile boolean initialized = false;

    private final static Set<String> syncedSetOne = Collections
            .synchronizedSet(new HashSet<String>());

    private final static Set<String> frozenSet = Collections
            .unmodifiableSet(new HashSet<String>());

    private final static Set<String> syncedSetTwo = Collections
            .synchronizedSet(new HashSet<String>());

    private final static Set<String> syncedSetThree = Collections
            .synchronizedSet(new HashSet<String>());

    /**
     * 判断url是否以https://开头
     *
     * @param url
     * @return
     */
    public static boolean isHttpsUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("https://");
    }

    /**
     * 判断url是否以http://开头
     *
     * @param url
     * @return
     */
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http://");
    }
}
